package com.cynenex.musiceditor.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.appzcloud.ffmpeg.Videokit;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * A worker service of servicestart's jobs (each runs in its own process). It sets up its ffmpeg
 * job from servicestart's extras, runs it on a new thread and reports the result (2 done, 3
 * failed) through SucessFlagGetService, as AudioCopyProcess does.
 */
abstract class JobWorker extends Service {

    /**
     * Sets up the job from the extras, starts progressService with its length and runs it with
     * runAndReport. Missing or bad extras throw, and the job then fails.
     */
    abstract void start(Intent intent, int startId) throws Exception;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            start(intent, startId);
        } catch (Exception e) {
            e.printStackTrace();
            SucessFlagGetService.report(this, 3);
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Runs a worker's job on a new thread: each command in turn (with -progress on servicestart's
     * progress file and -y) until one succeeds and leaves a non-empty output file. Reports 2 then,
     * otherwise deletes what was written and reports 3; the worker stops afterwards. A cancelled
     * job is ended, its output deleted, and nothing is reported: on a device the watcher kills the
     * worker's process, and here the worker may live on.
     */
    void runAndReport(final int startId, final String output, final String[]... commands) {
        final long startedAt = System.currentTimeMillis();
        final Thread job = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    for (String[] command : commands) {
                        ok = runFfmpeg(command) && new File(output).length() > 0;
                        if (ok || isCancelled(output, startedAt)) {
                            break;
                        }
                    }
                    boolean cancelled = isCancelled(output, startedAt);
                    if ((!ok || cancelled) && !isInput(output, commands)) {
                        new File(output).delete();
                    }
                    if (cancelled) {
                        stopSelf(startId);
                        return;
                    }
                } catch (Exception e) {
                    // An uncaught exception would end the worker process without a report.
                    e.printStackTrace();
                    ok = false;
                }
                SucessFlagGetService.report(JobWorker.this, ok ? 2 : 3);
                stopSelf(startId);
            }
        });
        job.start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (job.isAlive()) {
                    if (isCancelled(output, startedAt)) {
                        job.interrupt();
                        return;
                    }
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /** Ends command with the filter graph, whose [out] is written to output as mp3 at 192k. */
    static void addMp3Output(List<String> command, String filter, String output) {
        command.addAll(Arrays.asList("-filter_complex", filter, "-map", "[out]",
                "-c:a", "libmp3lame", "-b:a", "192k", output));
    }

    /** Records that the job writing output was cancelled (read by the worker running it). */
    static void markCancelled(String output) {
        if (output == null) {
            return;
        }
        try {
            PrintWriter writer = new PrintWriter(cancelFile());
            writer.print(output);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void clearCancel() {
        cancelFile().delete();
    }

    private static File cancelFile() {
        return new File(new File(servicestart.getAudioProgressfromTextFile()).getParentFile(), ".AudEditor.cancel");
    }

    /** True when a cancel of output was recorded since this job began (2 s leeway for coarse clocks). */
    private static boolean isCancelled(String output, long startedAt) {
        File marker = cancelFile();
        if (!marker.isFile() || marker.lastModified() < startedAt - 2000) {
            return false;
        }
        try {
            Scanner scanner = new Scanner(marker);
            String cancelled = scanner.hasNextLine() ? scanner.nextLine() : "";
            scanner.close();
            return output.equals(cancelled);
        } catch (Exception e) {
            return false;
        }
    }

    /** The String extra key; throws (the worker then fails the job) when it is missing. */
    static String required(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        if (value == null || value.trim().length() == 0) {
            throw new IllegalArgumentException("missing extra " + key);
        }
        return value;
    }

    private static boolean runFfmpeg(String[] command) {
        try {
            String[] args = new String[command.length + 3];
            args[0] = "-progress";
            args[1] = servicestart.getAudioProgressfromTextFile();
            args[2] = "-y";
            System.arraycopy(command, 0, args, 3, command.length);
            return Videokit.getInstance().process(args);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** True when output is one of the commands' inputs (ffmpeg refuses that; keep the file). */
    private static boolean isInput(String output, String[][] commands) {
        String target = new File(output).getAbsolutePath();
        for (String[] command : commands) {
            for (int i = 0; i + 1 < command.length; i++) {
                if ("-i".equals(command[i]) && command[i + 1] != null
                        && target.equals(new File(command[i + 1]).getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Works out which audio codec a video file carries by trying to copy the audio of its first five
 * seconds, without re-encoding, into temporary files whose extensions name guessed codecs. The
 * first guess that Videokit accepts is taken as the answer. onStartCommand records the pid of a
 * running service process whose name contains "video_audio_codec", reads the video path, and
 * dispatches on the file extension to a probe method. Each probe builds output paths with
 * getAudioPath and runs its guesses in order on a new thread. Each path through a probe ends in
 * sendBroadCast, which reports the status and codec, kills the recorded pid and stops the
 * AudioCutProcess service.
 */
package com.cynenex.musiceditor.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appzcloud.ffmpeg.Videokit;

import java.io.File;
import java.util.List;

/**
 * A started service with no binding. Each start command that matches a known extension launches
 * one background probe thread, and callers learn the result only through a broadcast.
 */
public class CheckAudioCodecInsideVideo extends Service {

    /**
     * Set from the "videopath" extra on each start command that delivers an intent; otherwise it
     * keeps the value from the previous start.
     */
    private String videoInputPath = null;
    /**
     * The text after the last dot of the trimmed path, for example "MP4" for "/sdcard/clip.MP4",
     * so the branches compare it case-insensitively.
     */
    private String videoExtension = null;

    /**
     * Pid of the matching service process found in onStartCommand; stays 0 when no running
     * service's process name contains the marker. The worker threads read it when they finish.
     */
    private int process_id = 0;

    public CheckAudioCodecInsideVideo() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // getRunningServices(1000) returns at most 1000 entries. The loop does not break, so when
        // several processes match, the last one in the list wins.
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(1000);
        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).process.contains("video_audio_codec")) {
                process_id = services.get(i).pid;
            }
        }

        // The extension is computed only when an intent arrives; the dispatch below then reads
        // whatever videoExtension already holds.
        if (intent != null) {
            videoInputPath = intent.getStringExtra("videopath");
            // With no dot in the path, lastIndexOf gives -1, so the substring starts at 0 and the
            // whole trimmed path becomes the extension, which matches none of the branches.
            videoExtension = videoInputPath.trim().substring(videoInputPath.trim().lastIndexOf(".") + 1, videoInputPath.trim().length());
        }

        // m4v, 3gp, mp4, avi, wmv, mpeg, mkv, asf, mov
        if (videoExtension.equalsIgnoreCase("3gp")) {
            // Each container gets a probe whose first guess is its usual codec, and m4v goes to
            // the MP4 probe. An extension such as "flv" matches no branch, so no thread starts and
            // no broadcast is sent.
            findAudioCodecFrom3GP(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("mp4")) {
            findAudioCodecFromMP4(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("avi")) {
            findAudioCodecFromAVI(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("m4v")) {
            findAudioCodecFromMP4(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("mkv")) {
            findAudioCodecFromMKV(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("mov")) {
            findAudioCodecFromMOV(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("mpeg")) {
            findAudioCodecFromMPEG(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("wmv")) {
            findAudioCodecFromWMV(videoInputPath);
        } else if (videoExtension.equalsIgnoreCase("asf")) {
            findAudioCodecFromASF(videoInputPath);
        }

        // START_NOT_STICKY asks the system not to recreate the service after it is killed unless
        // new starts are pending. The codec result comes from the worker thread, not from this
        // return value.
        return START_NOT_STICKY;
    }


    /**
     * Tries amr first, then aac. A failed copy into a container is taken to mean the stream is not
     * that codec, so the next guess is tried.
     */
    private void findAudioCodecFrom3GP(final String videoInputPath) {

        // Built on the calling thread before the worker starts, using the current millisecond time
        // as the file name.
        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "amr");

        new Thread(new Runnable() {

            @Override
            public void run() {
                // ffmpeg-style arguments: -ss 00:00:00 with -t 00:00:05 keep only the first five
                // seconds, -vn drops video, -acodec copy copies the audio stream as is, and -y
                // overwrites an existing output file.
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                // Runs synchronously on this worker thread and returns whether the command
                // succeeded.
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    // Receivers must match these literal strings: status "sucess" and the codec
                    // given as a file extension.
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());

                } else {

                    // Takes a new timestamp so the fallback file gets a different name. This local
                    // shadows the outer final path of the same name.
                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                    } else {
                        // Both guesses failed, so the status is "fall" and the codec field is
                        // "copy_not_allow".
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                    }
                }
            }
        }).start();
    }


    /**
     * MP4 probe, also used for m4v: tries aac and then amr, each as a five-second stream copy.
     */
    private void findAudioCodecFromMP4(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                } else {
                    // Fallback guess for streams that the aac container rejected.
                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "amr");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());

                    } else {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                    }

                }
            }
        }).start();
    }


    /**
     * MOV probe with the same order as MP4: aac first, then amr.
     */
    private void findAudioCodecFromMOV(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                } else {
                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "amr");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "amr", getApplicationContext());

                    } else {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                    }

                }
            }
        }).start();
    }


    /**
     * Three-step chain: aac, then mp3, then wav. Each step runs only if the previous copy failed,
     * and each uses its own timestamped path.
     */
    private void findAudioCodecFromM4V(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                } else {

                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "mp3");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {
                        // Last guess. A wav container is tried only after both aac and mp3 are
                        // rejected.
                        String finalAudioOutputPath2 = getAudioPath(System.currentTimeMillis() + "", "wav");
                        String[] command2 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath2};
                        boolean success2 = Videokit.getInstance().process(command2);

                        if (success2) {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * MKV probe with the same aac, mp3, wav chain as the M4V probe.
     */
    private void findAudioCodecFromMKV(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                } else {

                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "mp3");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {
                        String finalAudioOutputPath2 = getAudioPath(System.currentTimeMillis() + "", "wav");
                        String[] command2 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath2};
                        boolean success2 = Videokit.getInstance().process(command2);

                        if (success2) {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * MPEG probe with the same aac, mp3, wav chain, so failure is reported only after three
     * attempts.
     */
    private void findAudioCodecFromMPEG(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "aac");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "aac", getApplicationContext());

                } else {

                    String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "mp3");
                    String[] command1 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                    boolean success1 = Videokit.getInstance().process(command1);

                    if (success1) {
                        sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                    } else {
                        String finalAudioOutputPath2 = getAudioPath(System.currentTimeMillis() + "", "wav");
                        String[] command2 = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath2};
                        boolean success2 = Videokit.getInstance().process(command2);

                        if (success2) {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "wav", getApplicationContext());

                        } else {
                            sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * ASF has a single guess, wma, so any failed copy is reported straight away as
     * "copy_not_allow".
     */
    private void findAudioCodecFromASF(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "wma");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());

                } else {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                }
            }
        }).start();
    }

    /**
     * AVI has a single guess, mp3, with no fallback.
     */
    private void findAudioCodecFromAVI(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "mp3");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "mp3", getApplicationContext());

                } else {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                }
            }
        }).start();
    }

    /**
     * WMV has a single guess, wma, with no fallback, the same as ASF.
     */
    private void findAudioCodecFromWMV(final String videoInputPath) {

        final String finalAudioOutputPath = getAudioPath(System.currentTimeMillis() + "", "wma");

        new Thread(new Runnable() {

            @Override
            public void run() {
                String[] command = {"-i", videoInputPath, "-ss", "00:00:00", "-t", "00:00:05", "-vn", "-acodec", "copy", "-y", finalAudioOutputPath};
                boolean success = Videokit.getInstance().process(command);

                if (success) {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "sucess", "wma", getApplicationContext());

                } else {
                    sendBroadCast(process_id, "com.cynenex.musiceditor.videoToAudioCodecBroadcast", "fall", "copy_not_allow", getApplicationContext());
                }
            }
        }).start();
    }


    /**
     * Returns "<dir>/<fileName>.<extension>" and creates the directory when it is missing. For
     * example, ("123", "aac") gives ".../AudioEditor/.Temp/123.aac".
     */
    public @NonNull String getAudioPath(String fileName, String extension) {
        File file;
        // On KitKat and later, the primary external storage directory is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/.Temp");
            if (!file.exists()) {
                file.mkdirs();
            }
        } else if (System.getenv("SECONDARY_STORAGE") != null) {
            file = new File(System.getenv("SECONDARY_STORAGE") + "/AudioEditor/.Temp");
            File external = new File(System.getenv("SECONDARY_STORAGE"));
            // With less than 150,000,000 bytes free on the secondary storage, the primary storage
            // is used instead.
            if (external.getFreeSpace() < 150000000L) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/.Temp");
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                if (!file.exists()) {
                    // If the directory on secondary storage cannot be created, it falls back to
                    // primary storage.
                    if (!file.mkdirs()) {
                        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/.Temp");
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                    }

                }
            }

        } else {
            // Used before KitKat when SECONDARY_STORAGE is not set.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AudioEditor/.Temp");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        // The mkdirs results on primary storage are not checked, so a path is returned in every
        // branch.
        return file.getAbsolutePath() + "/" + fileName + "." + extension;
    }


    /**
     * Called from the probe worker threads. It reports first and then does the teardown, so the
     * broadcast is sent before the process kill and the service stop.
     */
    public void sendBroadCast(int pid, String intentName, String status, String message, @NonNull Context context) {
        Intent localIntent = new Intent();
        // Every caller passes the same action, so one receiver filter catches success and failure
        // alike.
        localIntent.setAction(intentName);
        localIntent.putExtra("status", status);
        // Holds a guessed codec extension such as "aac", or "copy_not_allow" when all guesses
        // failed.
        localIntent.putExtra("audio_codec", message);
        context.sendBroadcast(localIntent);

        // Kills the process whose pid onStartCommand recorded in process_id.
        android.os.Process.killProcess(pid);
        // An explicit intent for AudioCutProcess, so this stops that service and not
        // CheckAudioCodecInsideVideo.
        Intent intent = new Intent(context, AudioCutProcess.class);
        context.stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients send the path in the start intent and read the answer
        // from the broadcast.
        return null;
    }

}

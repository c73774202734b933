/*
 * onStartCommand reads the extras, parses the millisecond times and formats them for ffmpeg, finds
 * the pid of the service process and measures the length of the source before calling
 * cutAudioSegmente. That method runs on a new thread and picks one of four cases: a paste, a cut
 * from the very start, a cut that runs to the end, or a cut in the middle. The middle cut trims
 * two parts and joins them with the concat demuxer, through a list file written by MergeActivity.
 * Every case ends with sendBroadCast, which also kills the found process and stops the service,
 * and with GiveFlagValueForCal, passing 2 for success or 3 for failure. The fields carry the state
 * from onStartCommand to the worker thread.
 */
package com.cynenex.musiceditor.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.appzcloud.ffmpeg.Videokit;
import com.cynenex.musiceditor.MergeActivity;
import com.cynenex.musiceditor.StaticVariableClass;

import java.util.List;

/**
 * Started service that removes the range between the start_time and end_time extras and keeps the
 * rest, without re-encoding; given a paste_path extra, it inserts that file at start_time instead.
 * It reports on audio_cut_broadcast with flag "cut".
 */
public class AudioCutProcess extends Service {
    private int process_id;
    /**
     * Source length in ms minus 500, so an end within half a second of the true end counts as the
     * end; the cases that need the true length add the 500 back.
     */
    private long duration = 0;
    private long end_time = 0;
    /**
     * Holds the formatted end_time itself, used as the -ss of the part after the cut; the
     * zero-start case overwrites it with a length.
     */
    private String endtime = "";
    @Nullable
    private String extension = "";
    private String outputpath = "";
    @Nullable
    private String paste_path;
    private String startTime = "";
    private long start_time = 0;
    @Nullable
    private String time = null;

    public int onStartCommand(@NonNull Intent intent, int flags, int startId) {
        String audiopath = intent.getStringExtra("audiopath");
        this.startTime = intent.getStringExtra("start_time");
        this.endtime = intent.getStringExtra("end_time");
        this.paste_path = intent.getStringExtra("paste_path");
        // Text after the last dot, or the whole trimmed path when there is no dot; 3gpp is mapped
        // to 3gp before it names the output file.
        this.extension = audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
        if (this.extension.equals("3gpp")) {
            this.extension = "3gp";
        }
        // The name carries the current time in ms, so each run writes a new file; the receiver
        // gets this path as input_path.
        this.outputpath = StaticVariableClass.getAudioPath("cuttest" + System.currentTimeMillis(), this.extension);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(1000);
        for (int i = 0; i < procInfos.size(); i++) {
            // Finds the pid that sendBroadCast kills. The last match wins, and it stays 0 (nothing
            // is killed) when nothing matches.
            if (procInfos.get(i).process.contains("audio_cut_process")) {
                this.process_id = procInfos.get(i).pid;
            }
        }
        if (this.startTime != null) {
            try {
                // Millisecond times; a decimal value falls back to Double and is truncated, so
                // "1500.9" becomes 1500.
                this.start_time = Long.parseLong(this.startTime);
            } catch (NumberFormatException e) {
                this.start_time = (long) Double.parseDouble(this.startTime);
            }
            try {
                this.end_time = Long.parseLong(this.endtime);
            } catch (NumberFormatException e2) {
                this.end_time = (long) Double.parseDouble(this.endtime);
            }
            this.startTime = "" + StaticVariableClass.getTimeFormate(this.start_time);
            // Unlike in the copy service, endtime keeps the absolute end here, not the length of
            // the range.
            this.endtime = "" + StaticVariableClass.getTimeFormate(this.end_time);
        }
        // Duration comes from METADATA_KEY_DURATION (9). If that is absent, a muted MediaPlayer is
        // prepared and asked for it. If it cannot be read, a cut (which needs it) reports a failure.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audiopath);
            this.time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            if (this.time == null) {
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(audiopath);
                    // prepare blocks until the file is ready, so getDuration below returns the
                    // real length.
                    mediaPlayer.prepare();
                    mediaPlayer.setVolume(0.0f, 0.0f);
                    mediaPlayer.start();
                    this.time = "" + mediaPlayer.getDuration();
                    mediaPlayer.stop();
                } finally {
                    mediaPlayer.release();
                }
            }
            try {
                this.duration = Long.parseLong(this.time);
                this.time = "" + StaticVariableClass.getTimeFormate(this.duration);
                // Example: a reported 180000 leaves duration at 179500 and time at the formatted
                // 180000.
                this.duration -= 500;
            } catch (NumberFormatException e3) {
                this.duration = (long) Double.parseDouble(this.time);
                this.time = "" + StaticVariableClass.getTimeFormate(this.duration);
                this.duration -= 500;
            }
        } catch (Exception e4) {
            // A paste does not use duration, so only a cut gives up here; it broadcasts the
            // failure, flags 3 and returns before any thread starts.
            if (this.paste_path == null) {
                sendBroadCast(this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", this);
                GiveFlagValueForCal(this, 3);
                return START_NOT_STICKY;
            }
        }
        cutAudioSegmente(audiopath, this, this.outputpath);
        return START_NOT_STICKY;
    }

    public void cutAudioSegmente(final String input_path, @NonNull final Context context, final String output_path) {
        new Thread(new Runnable() {
            public void run() {
                if (AudioCutProcess.this.paste_path != null) {
                    // The song up to startTime, the pasted file, the song from startTime on, joined
                    // with stream copy. The concat demuxer would join a part of another format
                    // without complaint, so such a part fails here.
                    String quoted = input_path.replace("'", "'\\''");
                    MergeActivity.write_file_audio("file '" + quoted + "'\noutpoint " + AudioCutProcess.this.startTime + "\nfile '" + AudioCutProcess.this.paste_path + "'\nfile '" + quoted + "'\ninpoint " + AudioCutProcess.this.startTime + "\n");
                    // The && keeps ffmpeg from running when the pasted file's extension differs
                    // from the source's; -safe 0 lets the list hold absolute paths.
                    boolean pasted = AudioCutProcess.this.paste_path.endsWith("." + AudioCutProcess.this.extension)
                            && Videokit.getInstance().process(new String[]{"-f", "concat", "-safe", "0", "-i", MergeActivity.get_file_audio_path(), "-codec", "copy", "-y", output_path});
                    AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", pasted ? "success" : "fail", context);
                    AudioCutProcess.this.GiveFlagValueForCal(context, pasted ? 2 : 3);
                    AudioCutProcess.this.Stopservice1();
                } else if (AudioCutProcess.this.startTime.equals("00:00:00.000")) {
                    // Keeps the audio from end_time to the end. The 500 taken off duration above
                    // is added back, so an end of 60000 in a song of 180000 gives -ss 60000 and
                    // -t 120000.
                    AudioCutProcess.this.startTime = StaticVariableClass.getTimeFormate(AudioCutProcess.this.end_time);
                    AudioCutProcess.this.endtime = StaticVariableClass.getTimeFormate(AudioCutProcess.this.duration + 500 - AudioCutProcess.this.end_time);
                    if (Videokit.getInstance().process(new String[]{"-i", input_path, "-ss", AudioCutProcess.this.startTime, "-t", AudioCutProcess.this.endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        AudioCutProcess.this.Stopservice1();
                        AudioCutProcess.this.GiveFlagValueForCal(context, 2);
                        Log.e("Audio Cut Process", "success");
                        AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "success", context);
                        return;
                    }
                    Log.e("Audio Cut Process", "fail");
                    AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                    AudioCutProcess.this.GiveFlagValueForCal(context, 3);
                } else if (AudioCutProcess.this.end_time >= AudioCutProcess.this.duration) {
                    if (Videokit.getInstance().process(new String[]{"-i", input_path, "-t", AudioCutProcess.this.startTime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        Log.e("Audio Cut Process", "success");
                        AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "success", context);
                        AudioCutProcess.this.GiveFlagValueForCal(context, 2);
                        AudioCutProcess.this.Stopservice1();
                        return;
                    }
                    Log.e("Audio Cut Process", "fail");
                    AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                    AudioCutProcess.this.GiveFlagValueForCal(context, 3);
                } else {
                    // part1 runs from 0 for start_time. part2 starts at end_time and lasts to the
                    // end of the song (duration plus the 500 taken off above, minus end_time).
                    String first_part_length = StaticVariableClass.getTimeFormate(AudioCutProcess.this.start_time);
                    String second_part_length = StaticVariableClass.getTimeFormate(AudioCutProcess.this.duration + 500 - AudioCutProcess.this.end_time);
                    // Fixed names: each middle cut overwrites the parts of the one before, as -y
                    // allows.
                    String first_part_path = StaticVariableClass.getAudioPath("part1", AudioCutProcess.this.extension);
                    String second_part_path = StaticVariableClass.getAudioPath("part2", AudioCutProcess.this.extension);
                    // The list is written before the parts exist; ffmpeg reads it only in the
                    // final concat step, after both trims have succeeded.
                    MergeActivity.write_file_audio("file '" + first_part_path + "'\nfile '" + StaticVariableClass.getAudioPath("part2", AudioCutProcess.this.extension) + "'\n");
                    String text_path = MergeActivity.get_file_audio_path();
                    // Each step runs only when the one before returned true; a failure at any step
                    // broadcasts fail, flags 3 and stops the service.
                    if (Videokit.getInstance().process(new String[]{"-i", input_path, "-t", first_part_length, "-vn", "-c:a", "copy", "-y", first_part_path})) {
                        Log.e("Audio Cut Process", "  Trim first part");
                        // Example: start 30000 and end 60000 in a song of 180000 give part1 of
                        // 30000 and part2 from 60000 for 120000, so the result lasts 150000.
                        if (Videokit.getInstance().process(new String[]{"-i", input_path, "-ss", AudioCutProcess.this.endtime, "-t", second_part_length, "-vn", "-c:a", "copy", "-y", second_part_path})) {
                            Log.e("Audio Cut Process", "  Trim second part");
                            if (Videokit.getInstance().process(new String[]{"-f", "concat", "-safe", "0", "-i", text_path, "-codec", "copy", "-y", output_path})) {
                                Log.e("Audio Cut Process", "success");
                                AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "success", context);
                                AudioCutProcess.this.GiveFlagValueForCal(context, 2);
                                AudioCutProcess.this.Stopservice1();
                                return;
                            }
                            Log.e("Audio Cut Process", "fail");
                            AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                            AudioCutProcess.this.GiveFlagValueForCal(context, 3);
                            AudioCutProcess.this.Stopservice1();
                            return;
                        }
                        Log.e("Audio Cut Process", "fail");
                        AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                        AudioCutProcess.this.GiveFlagValueForCal(context, 3);
                        AudioCutProcess.this.Stopservice1();
                        return;
                    }
                    Log.e("Audio Cut Process", "fail");
                    AudioCutProcess.this.sendBroadCast(AudioCutProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                    AudioCutProcess.this.GiveFlagValueForCal(context, 3);
                    AudioCutProcess.this.Stopservice1();
                }
            }
        }).start();
    }

    /**
     * Stops this running instance through stopSelf.
     */
    public void Stopservice1() {
        stop1();
    }

    public void stop1() {
        stopSelf();
    }

    public void GiveFlagValueForCal(Context context, int flag) {
        Intent intent = new Intent(context, SucessFlagGetService.class);
        intent.putExtra("flag", flag);
        intent.putExtra("intent", "video");
        context.startService(intent);
    }

    /**
     * Sends the result with the output path and flag "cut", kills the found process when a pid was
     * found, and stops the service; the broadcast is handed off before the kill.
     */
    public void sendBroadCast(int id, String action, String status, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("status", status);
        intent.putExtra("flag", "cut");
        intent.putExtra("input_path", this.outputpath);
        Log.e("temp input", "" + this.outputpath);
        context.sendBroadcast(intent);
        if (id != 0) android.os.Process.killProcess(id);
        context.stopService(new Intent(context, AudioCutProcess.class));
    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Extracts one range of an audio file into a new file of the same container, using ffmpeg stream
 * copy with no re-encoding. onStartCommand reads the audiopath, start_time and end_time extras,
 * picks an output path from the source extension and finds the pid of the service process. It then
 * turns the millisecond times into formatted ffmpeg times and hands off to copyAudioSegmente. That
 * method runs ffmpeg on a new thread and reports through sendBroadCast on audio_cut_broadcast with
 * flag "copy", and through GiveFlagValueForCal. The fields carry the state from onStartCommand to
 * the worker thread.
 */
package com.cynenex.musiceditor.ffmpeg;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.appzcloud.ffmpeg.Videokit;
import com.cynenex.musiceditor.StaticVariableClass;

import java.util.List;

public class AudioCopyProcess extends Service
{
    /**
     * Pid of a running service process whose name contains audio_copy_process; the last match in
     * the scan wins, and sendBroadCast kills it.
     */
    private int process_id;
    private long end_time = 0;
    /**
     * After onStartCommand this holds the formatted length of the range (end minus start), not the
     * end, because that is what ffmpeg's -t takes.
     */
    private String endtime = "";
    @Nullable
    private String extension = "";
    private String outputpath = "";
    private String startTime = "";
    private long start_time = 0;

    @Override
    public int onStartCommand(@NonNull Intent intent, int flags, int startId)
    {
        String audiopath = intent.getStringExtra("audiopath");
        startTime = intent.getStringExtra("start_time");
        endtime = intent.getStringExtra("end_time");
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole
        // trimmed path is taken. The output file keeps this extension so the copied stream goes
        // into the same container.
        extension = audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
        if (extension.equals("3gpp")) {
            extension = "3gp";
        }
        outputpath = StaticVariableClass.getAudioPath("copy" + System.currentTimeMillis(), extension);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procInfos = activityManager.getRunningServices(1000);
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).process.contains("audio_copy_process")) {
                process_id = procInfos.get(i).pid;
            }
        }
        if (this.startTime != null) {
            try {
                // Times arrive in milliseconds; a decimal such as "1500.7" fails parseLong and is
                // truncated to 1500 by the fallback.
                this.start_time = Long.parseLong(this.startTime);
            } catch (NumberFormatException ex) {
                this.start_time = (long) Double.parseDouble(this.startTime);
            }
            try {
                this.end_time = Long.parseLong(this.endtime);
            } catch (NumberFormatException ex2) {
                this.end_time = (long) Double.parseDouble(this.endtime);
            }
            this.startTime = "" + StaticVariableClass.getTimeFormate(this.start_time);
            // Example: start 2000 and end 5000 give a seek to 2000 and a length of 3000, so ffmpeg
            // keeps 2000 to 5000.
            this.endtime = "" + StaticVariableClass.getTimeFormate(this.end_time - this.start_time);
        }
        copyAudioSegmente(audiopath, this, this.outputpath);
        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    public void copyAudioSegmente(final String input_path, @NonNull final Context context, final String output_path) {
        new Thread(new Runnable() {
            public void run() {
                // A start that formats to 00:00:00.000 needs no seek, so only -t is passed; -vn
                // drops any video stream, -c:a copy copies the audio unchanged and -y overwrites
                // the output.
                if (AudioCopyProcess.this.startTime.equals("00:00:00.000")) {
                    if (Videokit.getInstance().process(new String[]{"-i", input_path, "-t", AudioCopyProcess.this.endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                        AudioCopyProcess.this.Stopservice1();
                        AudioCopyProcess.this.GiveFlagValueForCal(context, 2);
                        Log.e("Audio Cut Process", "success");
                        AudioCopyProcess.this.sendBroadCast(AudioCopyProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "success", context);
                        return;
                    }
                    Log.e("Audio Cut Process", "fail");
                    AudioCopyProcess.this.sendBroadCast(AudioCopyProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                    AudioCopyProcess.this.GiveFlagValueForCal(context, 3);
                } else if (Videokit.getInstance().process(new String[]{"-i", input_path, "-ss", AudioCopyProcess.this.startTime, "-t", AudioCopyProcess.this.endtime, "-vn", "-c:a", "copy", "-y", output_path})) {
                    Log.e("Audio Cut Process", "success");
                    AudioCopyProcess.this.sendBroadCast(AudioCopyProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "success", context);
                    AudioCopyProcess.this.GiveFlagValueForCal(context, 2);
                    AudioCopyProcess.this.Stopservice1();
                } else {
                    Log.e("Audio Cut Process", "fail");
                    AudioCopyProcess.this.sendBroadCast(AudioCopyProcess.this.process_id, "com.cynenex.musiceditor.audio_cut_broadcast", "fail", context);
                    AudioCopyProcess.this.GiveFlagValueForCal(context, 3);
                }
            }
        }).start();
    }

    public void Stopservice1() {
        new AudioCopyProcess().stop1();
    }

    public void stop1() {
        stopSelf();
    }

    /**
     * Starts SucessFlagGetService with the int flag (2 after success, 3 after failure) and the
     * extra intent set to "video".
     */
    public void GiveFlagValueForCal(Context context, int flag) {
        Intent intent = new Intent(context, SucessFlagGetService.class);
        intent.putExtra("flag", flag);
        intent.putExtra("intent", "video");
        context.startService(intent);
    }

    /**
     * Sends the result with the output file as input_path, then kills the process with the given
     * pid and stops this service; the broadcast is handed to the system before the kill.
     */
    public void sendBroadCast(int id, String action, String status, Context context) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("status", status);
        intent.putExtra("input_path", this.outputpath);
        intent.putExtra("flag", "copy");
        Log.e("temp input", "" + this.outputpath);
        context.sendBroadcast(intent);
        android.os.Process.killProcess(id);
        context.stopService(new Intent(context, AudioCopyProcess.class));
    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }
}

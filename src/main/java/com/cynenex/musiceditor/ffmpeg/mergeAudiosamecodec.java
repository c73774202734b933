package com.cynenex.musiceditor.ffmpeg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Merge worker for songs of one format (process ":service2"): joins them with the concat demuxer
 * and stream copy. Extras from servicestart: "filepath" the concat list file, "audiopath" the
 * OUTPUT path, "song_title", "audiolist" the input paths (for the length).
 */
public class mergeAudiosamecodec extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String listFile = SucessFlagGetService.required(intent, "filepath");
            String output = SucessFlagGetService.required(intent, "audiopath");
            ArrayList<String> inputs = intent.getStringArrayListExtra("audiolist");

            long totalMs = 0;
            if (inputs != null) {
                for (String input : inputs) {
                    totalMs += progressService.getMediaDuration(input);
                }
            }
            progressService.start(this, totalMs);

            // -safe 0: the list names absolute paths.
            SucessFlagGetService.runAndReport(this, startId, output, new String[]{
                    "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", output});
        } catch (Exception e) {
            e.printStackTrace();
            SucessFlagGetService.fail(this, startId);
        }
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

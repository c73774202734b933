package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;

/**
 * Merge worker for songs of one format (process ":service2"): joins them with the concat demuxer
 * and stream copy. Extras from servicestart: "filepath" the concat list file, "audiopath" the
 * OUTPUT path, "song_title", "audiolist" the input paths (for the length).
 */
public class mergeAudiosamecodec extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        String listFile = required(intent, "filepath");
        String output = required(intent, "audiopath");
        ArrayList<String> inputs = intent.getStringArrayListExtra("audiolist");

        long totalMs = 0;
        if (inputs != null) {
            for (String input : inputs) {
                totalMs += progressService.getMediaDuration(input);
            }
        }
        progressService.start(this, totalMs);

        // -safe 0: the list names absolute paths.
        runAndReport(startId, output, new String[]{
                "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", output});
    }
}

/*
 * Builds and runs an ffmpeg stream-copy command for one part of a song. The start and length texts
 * become milliseconds, and the expected length is reported to progressService before the run. -ss
 * and -t are added only when positive.
 */
package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Trim worker (process ":service1"): stream-copies a part of a song. Extras from servicestart:
 * "mintime" start and "maxtime" length (both "HH:MM:SS.mmm"), "audiopath" input, "audioname"
 * output path, "song_name".
 */
public class TrimSegments extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        String input = required(intent, "audiopath");
        String output = required(intent, "audioname");
        String start = intent.getStringExtra("mintime");
        String length = intent.getStringExtra("maxtime");
        // A missing or malformed start (-1) becomes 0, so no -ss is added.
        long startMs = Math.max(0, clockToMs(start));
        long lengthMs = clockToMs(length);

        // Without a length the part runs to the song's end, e.g. 180000 ms from 30000 gives
        // 150000; an unreadable duration (0) gives a negative length, which progressService treats
        // as unknown.
        long totalMs = lengthMs > 0 ? lengthMs : progressService.getMediaDuration(input) - startMs;
        progressService.start(this, totalMs);

        List<String> command = new ArrayList<String>();
        if (startMs > 0) {
            command.add("-ss");
            command.add(progressService.seconds(startMs));
        }
        if (lengthMs > 0) {
            command.add("-t");
            command.add(progressService.seconds(lengthMs));
        }
        command.add("-i");
        command.add(input);
        command.add("-c");
        command.add("copy");
        command.add(output);
        runAndReport(startId, output, command.toArray(new String[command.size()]));
    }

    /** "HH:MM:SS.mmm" (or plain seconds) to ms; -1 when absent or malformed. */
    static long clockToMs(String clock) {
        if (clock == null || clock.trim().length() == 0) {
            return -1;
        }
        try {
            double seconds = 0;
            // Each field multiplies the running total by 60: "01:02:03.5" gives (1*60+2)*60+3.5 =
            // 3723.5 s, so 3723500 ms.
            for (String part : clock.trim().split(":")) {
                seconds = seconds * 60 + Double.parseDouble(part);
            }
            return Math.round(seconds * 1000);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Mix worker (process ":service5"): mixes a part of each of two songs, each at its own volume,
 * into an mp3. Extras from servicestart (all text):
 * "path" the two songs (String ArrayList); "firstsongvolume", "secondsongvolume" ffmpeg volume
 * factors ("1.0" = unchanged, "0.0" = silent); "start_time1/2", "end_time1/2" the parts in ms (an
 * end not after the start = to the song's end); "mix_according_duration" "longest" or "shortest";
 * "song_title"; "outputpath".
 */
public class MixAudioWithVolume extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        ArrayList<String> paths = intent.getStringArrayListExtra("path");
        String output = required(intent, "outputpath");
        if (paths == null || paths.size() < 2 || paths.get(0) == null || paths.get(1) == null) {
            throw new IllegalArgumentException("two songs are needed");
        }
        String[] volumes = {intent.getStringExtra("firstsongvolume"), intent.getStringExtra("secondsongvolume")};
        String[] starts = {intent.getStringExtra("start_time1"), intent.getStringExtra("start_time2")};
        String[] ends = {intent.getStringExtra("end_time1"), intent.getStringExtra("end_time2")};
        String duration = durationMode(intent.getStringExtra("mix_according_duration"));

        List<String> command = new ArrayList<String>();
        long[] lengths = new long[2];
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            long start = Math.max(0, progressService.parseMs(starts[i]));
            long end = progressService.parseMs(ends[i]);
            long songMs = progressService.getMediaDuration(paths.get(i));
            if (end <= start) {
                end = songMs;
            }
            lengths[i] = end > start ? end - start : 0;
            if (start > 0) {
                command.add("-ss");
                command.add(progressService.seconds(start));
            }
            if (end > start) {
                command.add("-t");
                command.add(progressService.seconds(end - start));
            }
            command.add("-i");
            command.add(paths.get(i));
            filter.append("[").append(i).append(":a]volume=")
                    .append(String.format(Locale.US, "%.3f", volumeFactor(volumes[i])))
                    .append("[a").append(i).append("];");
        }
        filter.append("[a0][a1]amix=inputs=2:duration=").append(duration).append("[out]");
        addMp3Output(command, filter.toString(), output);

        long totalMs;
        if ("shortest".equals(duration)) {
            totalMs = Math.min(lengths[0], lengths[1]);
        } else {
            totalMs = Math.max(lengths[0], lengths[1]);
        }
        progressService.start(this, totalMs);

        runAndReport(startId, output, command.toArray(new String[command.size()]));
    }

    /** amix duration for the sender's choice: "shortest", otherwise "longest". */
    static String durationMode(String choice) {
        return "shortest".equals(choice) ? "shortest" : "longest";
    }

    /** The volume factor text; 1 (unchanged) when it is missing or not a number. */
    static double volumeFactor(String volume) {
        try {
            return Math.max(0, Double.parseDouble(volume.trim()));
        } catch (Exception e) {
            return 1;
        }
    }
}

package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Video to audio worker (process ":video_to_mp3_process"): writes the audio of a range of a
 * video, stream-copied or as mp3. Extras from servicestart: "inputpath" video, "title",
 * "audiocodec" (containing "Copy" = keep the video's audio codec, else mp3), "quality" ("N_VBR" =
 * lame quality N, "Nk_CBR" = N kbit/s), "sTime", "eTime" range in ms, "copy_flag", "outputpath".
 */
public class VideoToMp3Service extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        String input = required(intent, "inputpath");
        String output = required(intent, "outputpath");
        String codec = intent.getStringExtra("audiocodec");
        String quality = intent.getStringExtra("quality");
        long start = Math.max(0, progressService.parseMs(intent.getStringExtra("sTime")));
        long end = progressService.parseMs(intent.getStringExtra("eTime"));

        long totalMs = end > start ? end - start : progressService.getMediaDuration(input) - start;
        progressService.start(this, totalMs);

        List<String> range = new ArrayList<String>();
        range.add("-i");
        range.add(input);
        if (start > 0) {
            range.add("-ss");
            range.add(progressService.seconds(start));
        }
        if (end > start) {
            range.add("-t");
            range.add(progressService.seconds(end - start));
        }
        range.add("-vn");

        List<String> mp3 = new ArrayList<String>(range);
        mp3.add("-c:a");
        mp3.add("libmp3lame");
        mp3.addAll(qualityArgs(quality));
        mp3.add(output);
        String[] mp3Command = mp3.toArray(new String[mp3.size()]);

        if (codec != null && codec.contains("Copy")) {
            List<String> copy = new ArrayList<String>(range);
            copy.add("-c:a");
            copy.add("copy");
            copy.add(output);
            String[] copyCommand = copy.toArray(new String[copy.size()]);
            // An .mp3 output falls back to encoding when the video's audio is not mp3.
            if (output.toLowerCase().endsWith(".mp3")) {
                runAndReport(startId, output, copyCommand, mp3Command);
            } else {
                runAndReport(startId, output, copyCommand);
            }
        } else {
            runAndReport(startId, output, mp3Command);
        }
    }

    /** "4_VBR" gives -q:a 4, "128k_CBR" gives -b:a 128k; anything else lame's default. */
    static List<String> qualityArgs(String quality) {
        List<String> args = new ArrayList<String>();
        if (quality != null) {
            String value = quality.trim();
            if (value.matches("\\d_VBR")) {
                args.add("-q:a");
                args.add(value.substring(0, 1));
            } else if (value.matches("\\d+k_CBR")) {
                args.add("-b:a");
                args.add(value.substring(0, value.indexOf('_')));
            }
        }
        return args;
    }
}

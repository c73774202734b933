package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Format conversion worker (process ":service4"): re-encodes a song into the format named by the
 * output's extension. Extras from servicestart: "audiopath" input, "song_title", "outputpath",
 * and optionally "bitrate" (e.g. "64k"), used by the lossy formats.
 */
public class convertAudioFormat extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        String input = required(intent, "audiopath");
        String output = required(intent, "outputpath");
        String bitrate = intent.getStringExtra("bitrate");

        progressService.start(this, progressService.getMediaDuration(input));

        List<String> command = new ArrayList<String>();
        command.add("-i");
        command.add(input);
        command.add("-vn");
        String extension = output.substring(output.lastIndexOf('.') + 1).toLowerCase();
        String encoder = encoderFor(extension);
        if (encoder != null) {
            command.add("-c:a");
            command.add(encoder);
        }
        if (bitrate != null && bitrate.trim().matches("\\d+[kK]?") && isLossy(extension)) {
            command.add("-b:a");
            command.add(bitrate.trim().toLowerCase());
        }
        command.add(output);
        runAndReport(startId, output, command.toArray(new String[command.size()]));
    }

    /** Encoder for an output extension; null lets ffmpeg pick the format's default. */
    static String encoderFor(String extension) {
        if ("mp3".equals(extension)) {
            return "libmp3lame";
        } else if ("wav".equals(extension)) {
            return "pcm_s16le";
        } else if ("aac".equals(extension) || "m4a".equals(extension)) {
            return "aac";
        } else if ("ogg".equals(extension)) {
            return "libvorbis";
        } else if ("flac".equals(extension)) {
            return "flac";
        }
        return null;
    }

    private static boolean isLossy(String extension) {
        return !"wav".equals(extension) && !"flac".equals(extension);
    }
}

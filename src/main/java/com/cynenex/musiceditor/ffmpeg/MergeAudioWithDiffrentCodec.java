package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Merge worker for songs of mixed formats (process ":service6"): decodes the songs, joins them
 * in order and writes an mp3. Extras from servicestart: "audiolist" the songs, "transition"
 * ("1" = each song fades in at its start and out at its end), "outputpath" (.mp3), "title".
 */
public class MergeAudioWithDiffrentCodec extends JobWorker {
    /** Longest fade; a song gets at most a quarter of its length faded at each end. */
    private static final long MAX_FADE_MS = 2000;

    @Override
    void start(Intent intent, int startId) throws Exception {
        ArrayList<String> inputs = intent.getStringArrayListExtra("audiolist");
        String output = required(intent, "outputpath");
        if (inputs == null || inputs.isEmpty()) {
            throw new IllegalArgumentException("no songs to merge");
        }
        boolean fade = "1".equals(intent.getStringExtra("transition"));

        List<String> command = new ArrayList<String>();
        StringBuilder filter = new StringBuilder();
        long totalMs = 0;
        for (int i = 0; i < inputs.size(); i++) {
            long songMs = progressService.getMediaDuration(inputs.get(i));
            totalMs += songMs;
            command.add("-i");
            command.add(inputs.get(i));
            // Same sample rate and layout for every part, timestamps from 0 for the fades.
            filter.append("[").append(i).append(":a]")
                    .append("aresample=44100,aformat=sample_fmts=fltp:channel_layouts=stereo,asetpts=PTS-STARTPTS");
            if (fade) {
                long fadeMs = songMs > 0 ? Math.min(MAX_FADE_MS, songMs / 4) : MAX_FADE_MS;
                filter.append(",afade=t=in:st=0:d=").append(progressService.seconds(fadeMs));
                // The fade out needs the song's length; it is skipped when that is unknown.
                if (songMs > 0) {
                    filter.append(",afade=t=out:st=").append(progressService.seconds(songMs - fadeMs))
                            .append(":d=").append(progressService.seconds(fadeMs));
                }
            }
            filter.append("[a").append(i).append("];");
        }
        for (int i = 0; i < inputs.size(); i++) {
            filter.append("[a").append(i).append("]");
        }
        filter.append("concat=n=").append(inputs.size()).append(":v=0:a=1[out]");
        addMp3Output(command, filter.toString(), output);

        progressService.start(this, totalMs);
        runAndReport(startId, output, command.toArray(new String[command.size()]));
    }
}

package com.cynenex.musiceditor.ffmpeg;

import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tag editor worker (process ":service3"): copies the audio with new tags and the picked picture
 * as cover. Extras from servicestart: "albumname", "title", "artistname", "genere", "composer",
 * "year", "track", "disk", "audiopath" input, "imageurl" picture, "outputpath".
 */
public class ChangeAudioMetaData extends JobWorker {

    @Override
    void start(Intent intent, int startId) throws Exception {
        String input = required(intent, "audiopath");
        String output = required(intent, "outputpath");
        String image = intent.getStringExtra("imageurl");

        List<String> tags = new ArrayList<String>();
        addTag(tags, "title", intent.getStringExtra("title"));
        addTag(tags, "artist", intent.getStringExtra("artistname"));
        addTag(tags, "album", intent.getStringExtra("albumname"));
        addTag(tags, "genre", intent.getStringExtra("genere"));
        addTag(tags, "composer", intent.getStringExtra("composer"));
        addTag(tags, "date", intent.getStringExtra("year"));
        addTag(tags, "track", intent.getStringExtra("track"));
        addTag(tags, "disc", intent.getStringExtra("disk"));
        boolean mp3 = output.toLowerCase().endsWith(".mp3");

        progressService.start(this, progressService.getMediaDuration(input));

        // Without the picture: the fallback when it is missing or the format cannot hold one.
        List<String> plain = new ArrayList<String>();
        plain.add("-i");
        plain.add(input);
        plain.add("-map");
        plain.add("0:a");
        plain.add("-c");
        plain.add("copy");
        if (mp3) {
            plain.add("-id3v2_version");
            plain.add("3");
        }
        plain.addAll(tags);
        plain.add(output);
        String[] plainCommand = plain.toArray(new String[plain.size()]);

        if (image != null && new File(image).isFile()) {
            List<String> cover = new ArrayList<String>();
            cover.add("-i");
            cover.add(input);
            cover.add("-i");
            cover.add(image);
            cover.add("-map");
            cover.add("0:a");
            cover.add("-map");
            cover.add("1:v");
            cover.add("-c");
            cover.add("copy");
            if (mp3) {
                cover.add("-id3v2_version");
                cover.add("3");
            }
            cover.addAll(tags);
            cover.add("-metadata:s:v");
            cover.add("title=Album cover");
            cover.add("-metadata:s:v");
            cover.add("comment=Cover (front)");
            cover.add("-disposition:v");
            cover.add("attached_pic");
            cover.add(output);
            // A picture the format cannot take as it is (e.g. webp in mp3) goes in as png.
            List<String> png = new ArrayList<String>(cover);
            int codec = png.indexOf("-c");
            png.set(codec, "-c:a");
            png.add(codec + 2, "-c:v");
            png.add(codec + 3, "png");
            String[][] commands = {cover.toArray(new String[cover.size()]), png.toArray(new String[png.size()]), plainCommand};
            // Only a format that cannot hold a picture is saved without the cover.
            runAndReport(startId, output,
                    mp3 ? Arrays.copyOf(commands, 2) : commands);
        } else {
            runAndReport(startId, output, plainCommand);
        }
    }

    private static void addTag(List<String> args, String key, String value) {
        if (value != null) {
            args.add("-metadata");
            args.add(key + "=" + value.trim());
        }
    }
}

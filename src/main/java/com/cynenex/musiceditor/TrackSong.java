package com.cynenex.musiceditor;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * The audio library's mp3 tracks, the only ones the tag editor opens.
 */
public class TrackSong {
    public static ArrayList<Track> getItems(Context context) {
        return Track.query(context, "LOWER(" + MediaStore.Audio.Media.DATA + ") LIKE ?", new String[]{"%.mp3"});
    }
}

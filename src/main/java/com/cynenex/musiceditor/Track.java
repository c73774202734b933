package com.cynenex.musiceditor;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

/**
 * One song of the device's audio library. The flag marks an entry that is not a song; every
 * track built from the library is a song, so it stays false.
 */
public class Track {
    private final int id;
    private final String songPath;
    private final String songTitle;
    private final String songAlbum;
    private final String songArtist;
    private final String songDuration;
    private boolean flag;

    /** The duration is milliseconds as text and may be null. */
    public Track(int id, String path, String title, String album, String artist, String duration) {
        this.id = id;
        this.songPath = path;
        this.songTitle = title;
        this.songAlbum = album;
        this.songArtist = artist;
        this.songDuration = duration;
    }

    public boolean getFlag() {
        return flag;
    }

    public String getSongPath() {
        return songPath;
    }

    public String getSongTitle() {
        return songTitle;
    }

    public String getSongAlbum() {
        return songAlbum;
    }

    public String getSongArtist() {
        return songArtist;
    }

    /** The length in milliseconds, 0 when unknown. */
    public long getSongDuration() {
        try {
            return Long.parseLong(songDuration.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The audio library's tracks, sorted by title; an empty list when there are none. */
    public static ArrayList<Track> getItems(Context context) {
        return query(context, null, null);
    }

    /**
     * Runs a query on the audio library; selection may narrow it. Files set as ringtone, alarm or
     * notification stay in, so the app's own results remain listed after a "use as" choice.
     */
    static ArrayList<Track> query(Context context, String selection, String[] selectionArgs) {
        ArrayList<Track> items = new ArrayList<>();
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                items.add(new Track(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /** The distinct folders that hold the library's tracks. */
    public static ArrayList<String> getParentFileList(Context context) {
        ArrayList<String> folders = new ArrayList<>();
        for (Track track : getItems(context)) {
            String parent = new File(track.getSongPath()).getParent();
            if (parent != null && !folders.contains(parent)) {
                folders.add(parent);
            }
        }
        return folders;
    }
}

/*
 * Helpers for the player. They check whether a service is running through ActivityManager, read
 * MediaStore audio rows into MediaItem objects, build an album-art content URI, and format
 * milliseconds as clock text.
 */
package com.cynenex.musiceditor.player.util;

import android.app.ActivityManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

public class UtilFunctions {

    /** True when the service with this class name is running in this app. */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Only the class name is compared.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The device's songs, by title; those set as ringtone, alarm or notification too. */
    public static ArrayList<MediaItem> listOfSongs(Context context) {
        ArrayList<MediaItem> songs = new ArrayList<MediaItem>();
        // There is no selection, so every external audio row is returned, sorted by TITLE. The
        // getString/getLong indexes below follow this projection's order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.TITLE);
        // query can return null, for example when the provider is unavailable. The caller then
        // gets an empty list.
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.setTitle(cursor.getString(0));
                item.setArtist(cursor.getString(1));
                item.setAlbum(cursor.getString(2));
                item.setPath(cursor.getString(3));
                item.setAlbumId(cursor.getLong(4));
                item.setDuration(cursor.getLong(5));
                songs.add(item);
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            cursor.close();
        }
        return songs;
    }

    public static Uri getAlbumartUri(Context context, long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /** "mm:ss", or "h:mm:ss" from one hour on. */
    public static String getDuration(long ms) {
        // Integer division drops the leftover milliseconds: 59999 ms becomes 59 s, shown as
        // "00:59".
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            // 3725000 ms is 3725 s: 3725/3600 = 1 hour, 3725/60%60 = 2 minutes, 3725%60 = 5
            // seconds, so the result is "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour, minutes stay under 60: 125000 ms gives "02:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

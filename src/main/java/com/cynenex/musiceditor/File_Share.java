/*
 * Keeps string flags under fixed keys in one private preferences file named "file_share", reached
 * through a singleton made on first request.
 */
package com.cynenex.musiceditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags shared between the screens, kept in SharedPreferences.
 */
public class File_Share {
    private static File_Share instance;
    private final SharedPreferences preferences;

    private File_Share(Context context) {
        preferences = context.getSharedPreferences("file_share", Context.MODE_PRIVATE);
    }

    public static synchronized File_Share getFile_ShareObject(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no activity in memory.
            instance = new File_Share(context.getApplicationContext());
        }
        return instance;
    }

    public void setDefoultFlag3(String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putString("defoult_flag3", value).apply();
    }

    public void saveProgressActivityFacebookFlag(String value) {
        preferences.edit().putString("progress_activity_facebook_flag", value).apply();
    }

    public String getGalleryFacebookFlag() {
        // Returns null while no value has been saved under this key.
        return preferences.getString("gallery_facebook_flag", null);
    }

    public void saveGalleryFacebookFlag(String value) {
        preferences.edit().putString("gallery_facebook_flag", value).apply();
    }
}

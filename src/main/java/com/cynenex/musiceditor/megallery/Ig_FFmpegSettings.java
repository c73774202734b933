package com.cynenex.musiceditor.megallery;

import android.content.Context;

/**
 * The gallery's settings object; it holds the application context through which the gallery
 * loads the ad shown when the gallery is left.
 */
public class Ig_FFmpegSettings {
    private final Context context;

    private Ig_FFmpegSettings(Context context) {
        this.context = context;
    }

    public static Ig_FFmpegSettings getSettings(Context context) {
        return new Ig_FFmpegSettings(context.getApplicationContext());
    }

    public Context getContext() {
        return context;
    }
}

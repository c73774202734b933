package com.cynenex.musiceditor.megallery.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The gallery's input settings, kept in SharedPreferences: which kind of media ("video" or
 * "image") the gallery works on.
 */
public class Ig_InputLibraryConfig {
    private static final String PREFS = "ig_input_library_config";
    private static final String INPUT_TYPE = "input_type";
    private final SharedPreferences preferences;

    private Ig_InputLibraryConfig(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static Ig_InputLibraryConfig getSettings(Context context) {
        return new Ig_InputLibraryConfig(context);
    }

    public void set_Input_Type(String type) {
        preferences.edit().putString(INPUT_TYPE, type).apply();
    }
}

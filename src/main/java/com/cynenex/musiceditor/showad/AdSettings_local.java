package com.cynenex.musiceditor.showad;

/**
 * Ad state shared by the screens.
 */
public class AdSettings_local {
    /** Set when the app's own screens are in front. */
    public static boolean activity;

    /** Reads a stored "true"/"false" flag; null is false. */
    public static boolean toBoolean(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }
}

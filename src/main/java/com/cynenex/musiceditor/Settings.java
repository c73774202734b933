package com.cynenex.musiceditor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: the reminder state used by CheckRecentRun and the
 * success flag of the running ffmpeg job (ffmpeg.servicestart and its helpers).
 */
public class Settings {
    private static final String PREFS_NAME = "musiceditor_settings";
    private static final String KEY_ENABLE = "enable";
    private static final String KEY_DAY_COUNT = "day_count";
    private static final String KEY_LAST_RUN_DAY = "last_run_day";
    private static final String KEY_SUCCESS_FLAG_VIDEO = "success_flag_video";

    private final SharedPreferences preferences;

    private Settings(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Settings getSettings(Context context) {
        return new Settings(context);
    }

    /** True while the app is closed and CheckRecentRun should count days. */
    public void setEnable(boolean enable) {
        preferences.edit().putBoolean(KEY_ENABLE, enable).apply();
    }

    public boolean getEnable() {
        return preferences.getBoolean(KEY_ENABLE, false);
    }

    /** Days the app has stayed unopened. */
    public void setDayCount(int dayCount) {
        preferences.edit().putInt(KEY_DAY_COUNT, dayCount).apply();
    }

    public int getDayCount() {
        return preferences.getInt(KEY_DAY_COUNT, 0);
    }

    /** Local day number (days since the epoch) CheckRecentRun last counted; 0 when unset. */
    public void setLastRunDay(long day) {
        preferences.edit().putLong(KEY_LAST_RUN_DAY, day).apply();
    }

    public long getLastRunDay() {
        return preferences.getLong(KEY_LAST_RUN_DAY, 0);
    }

    /** Job state: 2 done, 3 failed or cancelled; servicestart also writes 23 and 1. */
    public void SetSuccessFlagVideo(int flag) {
        preferences.edit().putInt(KEY_SUCCESS_FLAG_VIDEO, flag).apply();
    }

    public int getSuccessFlagVideo() {
        return preferences.getInt(KEY_SUCCESS_FLAG_VIDEO, 0);
    }
}

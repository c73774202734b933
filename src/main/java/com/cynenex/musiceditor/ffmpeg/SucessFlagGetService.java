package com.cynenex.musiceditor.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.cynenex.musiceditor.Settings;

/**
 * Runs in the main process. Workers in their own processes report the result of their job here
 * (extras int "flag", String "intent" = "video"); the flag is stored in Settings, where
 * servicestart's watcher reads it.
 */
public class SucessFlagGetService extends Service {

    /** Sends flag (2 done, 3 failed) for the running job, as the workers do. */
    static void report(Context context, int flag) {
        Intent intent = new Intent(context, SucessFlagGetService.class);
        intent.putExtra("flag", flag);
        intent.putExtra("intent", "video");
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "video".equals(intent.getStringExtra("intent"))) {
            Settings.getSettings(this).SetSuccessFlagVideo(intent.getIntExtra("flag", 0));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

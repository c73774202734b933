package com.cynenex.musiceditor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.util.TimeZone;

/**
 * Started when the app is left by Back (MainActivity.onBackPressed turns Settings' enable on).
 * While enable stays on it counts the days the app stays unopened in Settings' dayCount and posts
 * one reminder notification a day that opens the app. Opening the app turns enable off and
 * dayCount to 0; the service then stops at its next check.
 */
public class CheckRecentRun extends Service {
    static final int NOTIFICATION_ID = 301;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final long CHECK_INTERVAL_MS = 60L * 60 * 1000;

    private final Handler handler = new Handler();
    private Settings settings;
    /** dayCount as this service last wrote it; a smaller stored value means the app was opened. */
    private int lastCount;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!settings.getEnable()) {
                stopSelf();
                return;
            }
            checkDay(System.currentTimeMillis());
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        settings = Settings.getSettings(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The app has just been left: days are counted from today. A restart by the system
        // (null intent) keeps the days counted so far.
        if (intent != null) {
            settings.setLastRunDay(dayOf(System.currentTimeMillis()));
        }
        lastCount = settings.getDayCount();
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_INTERVAL_MS);
        return START_STICKY;
    }

    /**
     * One check at time now (ms): when a new local day has begun since the last counted one,
     * adds the days passed to dayCount and posts the reminder. Returns true when it posted one.
     */
    boolean checkDay(long now) {
        if (settings == null) {
            settings = Settings.getSettings(this);
        }
        if (!settings.getEnable()) {
            return false;
        }
        long today = dayOf(now);
        long lastDay = settings.getLastRunDay();
        int count = settings.getDayCount();
        if (lastDay <= 0 || lastDay > today || count < lastCount) {
            // No reference day yet, a clock set back, or the app was opened since: start again.
            settings.setLastRunDay(today);
            lastCount = count;
            return false;
        }
        if (today == lastDay) {
            return false;
        }
        count += (int) (today - lastDay);
        settings.setDayCount(count);
        settings.setLastRunDay(today);
        lastCount = count;
        postNotification(count);
        return true;
    }

    /** Local day number (days since the epoch in this time zone). */
    static long dayOf(long timeMs) {
        return (timeMs + TimeZone.getDefault().getOffset(timeMs)) / DAY_MS;
    }

    private void postNotification(int days) {
        Intent open = new Intent(this, SplashActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, open, pendingFlags);
        String text = "You have not opened " + getString(R.string.app_name) + " for " + days
                + (days == 1 ? " day" : " days") + ". Tap to edit your music.";
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

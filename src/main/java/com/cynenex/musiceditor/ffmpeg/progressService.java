package com.cynenex.musiceditor.ffmpeg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.Locale;

/**
 * Runs in the main process and keeps the running job's length for servicestart.progresscal().
 * Workers run in their own processes, so they hand the length over by starting this service.
 */
public class progressService extends Service {
    /** Extra holding the job's length in ms, as text. */
    static final String EXTRA_TOTAL_TIME = "TotalTime";

    /** The running job's length in ms as text; null while unknown. */
    public static String TotalTime;

    /** Called by a worker: stores totalMs (0 or less = unknown) as the running job's length. */
    static void start(Context context, long totalMs) {
        Intent intent = new Intent(context, progressService.class);
        intent.putExtra(EXTRA_TOTAL_TIME, String.valueOf(totalMs));
        context.startService(intent);
    }

    /** Length of a media file in ms from its metadata; 0 when it cannot be read. */
    static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Math.max(0, Long.parseLong(duration.trim()));
        } catch (Exception e) {
            return 0;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
    }

    /** Milliseconds from text such as "1500" or "1500.7"; -1 when absent or not a number. */
    static long parseMs(String text) {
        if (text == null) {
            return -1;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return -1;
            }
        }
    }

    /** Milliseconds as ffmpeg seconds text, e.g. 1500 gives "1.500". */
    static String seconds(long ms) {
        return String.format(Locale.US, "%d.%03d", ms / 1000, ms % 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String total = intent.getStringExtra(EXTRA_TOTAL_TIME);
            long ms = 0;
            try {
                ms = Long.parseLong(total.trim());
            } catch (Exception e) {
            }
            // An unknown length leaves progresscal() at 0 instead of dividing by zero.
            TotalTime = ms > 0 ? String.valueOf(ms) : null;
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

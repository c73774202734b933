/*
 * Maps the "reason" extra of close-system-dialogs broadcasts to the listener: "homekey" calls
 * onHomePressed and "recentapps" calls onHomeLongPressed. A receiver is registered only between
 * startWatch and stopWatch, and the receiver field guards both ends. The listener is read at each
 * delivery, so it may be set before or after startWatch.
 */
package com.cynenex.musiceditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of Home ("homekey") and of the recent-apps key ("recentapps"), which the
 * system announces through ACTION_CLOSE_SYSTEM_DIALOGS.
 */
public class HomeWatcher {
    private static final String EXTRA_REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private InnerReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // A second startWatch finds the receiver set and does not register it again.
        if (receiver == null) {
            receiver = new InnerReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            try {
                // Unregistering a receiver the context no longer knows throws
                // IllegalArgumentException; it is ignored so the field is still cleared and
                // startWatch can register afresh.
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
            receiver = null;
        }
    }

    class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no listener is set are dropped.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                return;
            }
            // Any other reason, or no reason at all, fires neither callback.
            String reason = intent.getStringExtra(EXTRA_REASON);
            if (REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    }
}

/*
 * Passes the context, row layout and bitrate labels unchanged to SpinnerRowAdapter, adding nothing
 * of its own.
 */
package com.cynenex.musiceditor;

import android.content.Context;

import java.util.List;

/**
 * Spinner of bitrates.
 */
public class CusAdapSpinerSampleList extends SpinnerRowAdapter {
    public CusAdapSpinerSampleList(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

/*
 * Passes the context, row layout and format labels unchanged to SpinnerRowAdapter, adding nothing
 * of its own.
 */
package com.cynenex.musiceditor;

import android.content.Context;

import java.util.List;

/**
 * Spinner of audio formats.
 */
public class CusAdapSpinerFormateList extends SpinnerRowAdapter {
    public CusAdapSpinerFormateList(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

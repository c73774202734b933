/*
 * Passes the context, row layout and "use as" labels unchanged to SpinnerRowAdapter, adding
 * nothing of its own.
 */
package com.cynenex.musiceditor;

import android.content.Context;

import java.util.List;

/**
 * Spinner of "use as" choices.
 */
public class CusAdapSpinerUseAs extends SpinnerRowAdapter {
    public CusAdapSpinerUseAs(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

package com.cynenex.musiceditor;

import android.content.Context;

import java.util.List;

/**
 * Spinner of the mp3 qualities, VBR rows then CBR rows, each group under its header row.
 */
public class CusAdapterVBRCBR extends SpinnerRowAdapter {
    public CusAdapterVBRCBR(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

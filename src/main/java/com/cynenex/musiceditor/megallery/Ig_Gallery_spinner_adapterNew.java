package com.cynenex.musiceditor.megallery;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The gallery's spinner ("Video gallery" / "Folder"): rows are TextViews inflated from the given
 * layout, the drop-down rows from the layout set with setDropDownViewResource.
 */
public class Ig_Gallery_spinner_adapterNew extends ArrayAdapter<String> {

    public Ig_Gallery_spinner_adapterNew(Context context, List<String> values, int resource) {
        super(context, resource, values);
    }
}

/*
 * Supplies spinner rows by inflating a fresh view from one layout for both the closed spinner and
 * its drop-down list, then filling that view's text with the item at the given position.
 */
package com.cynenex.musiceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The app's spinners: each row, closed or dropped down, is inflated from the given layout and
 * shows the item in its spiner_text.
 */
class SpinnerRowAdapter extends ArrayAdapter<String> {
    private final int resource;
    private final LayoutInflater inflater;

    SpinnerRowAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, parent);
    }

    /**
     * The row is inflated without attaching it to parent, because the spinner adds the returned
     * view itself. convertView is not reused, so a new row is built on each call.
     */
    private View row(int position, ViewGroup parent) {
        View row = inflater.inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.spiner_text)).setText(getItem(position));
        return row;
    }
}

/*
 * Draws each queued track as a row showing its place in the queue, title, artist and formatted
 * duration, reusing recycled row views. It keeps no copy of the list, and a null list counts as
 * empty.
 */
package com.cynenex.musiceditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynenex.musiceditor.ffmpeg.servicestart;

import java.util.ArrayList;

/**
 * Rows of the merge queue. It shows the very list it is given (StaticVariableClass.merge_song_data),
 * so MergeActivity's in-place edits show after notifyDataSetChanged.
 */
public class MergeAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<Track> song_data;

    public MergeAdapter(Context context, ArrayList<Track> song_data) {
        this.inflater = LayoutInflater.from(context);
        this.song_data = song_data;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view asks no row of it.
        return song_data == null ? 0 : song_data.size();
    }

    @Override
    public Object getItem(int position) {
        return song_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they move when tracks are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.merge_adapter_row, parent, false);
        }
        // Every label is set on each call because a recycled row still holds another track's text;
        // the number is position + 1, so row 0 reads 1.
        Track track = song_data.get(position);
        ((TextView) convertView.findViewById(R.id.merge_row_number)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.merge_row_title)).setText(track.getSongTitle());
        ((TextView) convertView.findViewById(R.id.merge_row_artist)).setText(track.getSongArtist());
        ((TextView) convertView.findViewById(R.id.merge_row_duration))
                .setText(servicestart.getTimeForTrackFormat(track.getSongDuration()));
        return convertView;
    }
}

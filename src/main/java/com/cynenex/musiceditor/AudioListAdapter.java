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
 * Rows of the song list: title, artist and duration of each track in song_data.
 */
public class AudioListAdapter extends BaseAdapter {
    /** The tracks shown, in order; row positions index this list. */
    public ArrayList<Track> song_data;
    private final Context context;
    private final LayoutInflater inflater;

    public AudioListAdapter(Context context, ArrayList<Track> song_data) {
        this.context = context;
        this.song_data = song_data != null ? song_data : new ArrayList<Track>();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return song_data.size();
    }

    @Override
    public Object getItem(int position) {
        return song_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.audiolist_row, parent, false);
        }
        Track track = song_data.get(position);
        ((TextView) row.findViewById(R.id.audiolist_title)).setText(track.getSongTitle());
        ((TextView) row.findViewById(R.id.audiolist_artist)).setText(track.getSongArtist());
        ((TextView) row.findViewById(R.id.audiolist_duration)).setText(servicestart.getTimeForTrackFormat(track.getSongDuration()));
        return row;
    }

    /**
     * Deletes the file and its library row, then takes the track at position out of the list, and
     * out of the whole track list when a search shows only part of it.
     */
    public void deleteSelectedSong(String path, int position) {
        StaticVariableClass.testDeleteFile(context, path);
        if (position >= 0 && position < song_data.size() && path.equals(song_data.get(position).getSongPath())) {
            song_data.remove(position);
        }
        ArrayList<Track> all = StaticVariableClass.origanal_data_main;
        for (int i = 0; all != null && all != song_data && i < all.size(); i++) {
            if (path.equals(all.get(i).getSongPath())) {
                all.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}

/*
 * Walks external storage on a background thread to collect audio file paths, then hands them all
 * to the media scanner. The count in remaining goes down with each scan callback, so reload runs
 * once after the last file is indexed, or at once when nothing was found. reload queries the
 * library off the UI thread. It then switches to the UI thread to replace the shared track list
 * and, when a list screen is showing, to give it a new adapter, and finishes last.
 */
package com.cynenex.musiceditor;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * "Scan all songs": walks the external storage for audio files, has the media scanner index
 * them, then reloads StaticVariableClass.origanal_data_main, refreshes the open song list and
 * finishes.
 */
public class TransparentActivity extends Activity {
    private static final String[] AUDIO_EXTENSIONS = {"mp3", "wav", "m4a", "aac", "amr", "3gp", "3gpp", "ogg", "flac"};
    /**
     * Counts the scan callbacks still due. It is set before scanFile and is lowered under the
     * activity's lock, since callbacks arrive off the UI thread.
     */
    private int remaining;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> paths = new ArrayList<String>();
                collect(Environment.getExternalStorageDirectory(), paths);
                remaining = paths.size();
                // With no paths no callback would ever arrive, so reload is called directly.
                if (remaining == 0) {
                    reload();
                    return;
                }
                MediaScannerConnection.scanFile(TransparentActivity.this, paths.toArray(new String[0]), null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                boolean last;
                                synchronized (TransparentActivity.this) {
                                    // Decrementing and testing under one lock lets only the
                                    // callback that reaches zero call reload. With 3 paths, the
                                    // third callback takes remaining from 1 to 0.
                                    last = --remaining == 0;
                                }
                                if (last) {
                                    reload();
                                }
                            }
                        });
            }
        }).start();
    }

    private void collect(File folder, ArrayList<String> paths) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Hidden entries are skipped, and so is the whole subtree of a hidden folder.
            if (child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, paths);
            } else {
                String name = child.getName();
                // A name without a dot yields the whole name here, since lastIndexOf gives -1, so
                // "song" is compared as "song" and matches no entry.
                String extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
                for (String audio : AUDIO_EXTENSIONS) {
                    if (audio.equals(extension)) {
                        paths.add(child.getAbsolutePath());
                        break;
                    }
                }
            }
        }
    }

    private void reload() {
        final ArrayList<Track> tracks = Track.getItems(this);
        // The mp3-only query runs only when ListActivity.list_onclik is "metadata", so the open
        // list is refilled with the same kind of tracks it showed.
        final ArrayList<Track> mp3s = "metadata".equals(ListActivity.list_onclik) ? TrackSong.getItems(this) : null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StaticVariableClass.origanal_data_main = tracks;
                ListActivity list = ListActivity.list_refrence;
                // The list is updated only when it exists and its view has been created; finish
                // runs in every case.
                if (list != null && list.audioList != null) {
                    if (mp3s != null) {
                        list.metadata = mp3s;
                        list.audioAdapter = new AudioListAdapter(list, list.metadata);
                    } else {
                        list.origanal_data = tracks;
                        list.audioAdapter = new AudioListAdapter(list, list.origanal_data);
                    }
                    list.audioList.setAdapter(list.audioAdapter);
                }
                finish();
            }
        });
    }
}

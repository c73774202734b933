/*
 * Lists the plain, non-hidden files in one folder under external storage's AudioEditor directory,
 * newest first, and hands a tapped file to the app's player. onCreateView wires up the list, its
 * empty-view text and the click handler. onResume refills the files list and builds the adapter's
 * names from it in the same order, so a row position is also an index into files. play finds the
 * path in the MediaStore song list, scanning the file once and retrying on the main thread if it
 * is missing. It then writes the shared PlayerConstants state, signals SongService or starts it,
 * and opens the player screen.
 */
package com.cynenex.musiceditor.mycreation;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * One "my creations" tab: the files of one AudioEditor folder, newest first, or a line saying the
 * folder is empty. A tap plays the file in the app's player.
 */
abstract class CreationFragment extends Fragment {
    private ListView list;
    private TextView empty;
    /**
     * Its order matches the adapter rows. It is cleared and refilled on each onResume.
     */
    private final ArrayList<File> files = new ArrayList<File>();

    /** The folder under AudioEditor that this tab lists. */
    abstract String folder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mc_fragment, container, false);
        list = (ListView) view.findViewById(R.id.mc_list);
        empty = (TextView) view.findViewById(R.id.mc_empty);
        // The empty text is formatted with the subclass's folder name, for example "Merged".
        empty.setText(getString(R.string.mc_empty, folder()));
        // With an empty view set, the ListView shows this TextView instead of rows whenever the
        // adapter holds none.
        list.setEmptyView(empty);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passing true lets a file the media library has not indexed yet be scanned once
                // before giving up.
                play(getActivity(), files.get(position).getAbsolutePath(), true);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so files made meanwhile show up.
        files.clear();
        File[] found = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/AudioEditor/" + folder()).listFiles();
        // listFiles returns null when the folder does not exist or cannot be read. files then
        // stays empty and the empty view shows.
        if (found != null) {
            for (File f : found) {
                // Subfolders and dot-files are left out of the list.
                if (f.isFile() && !f.getName().startsWith("."))
                    files.add(f);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b is compared before a, so later modification times sort first: a file changed
                // at 2000 ms comes before one changed at 1000 ms.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (File f : files)
            names.add(f.getName());
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    /**
     * Makes the player's list the song library with this file as the current song and opens the
     * player. A file the library does not know yet is scanned first (once).
     */
    static void play(final Context context, final String path, boolean scanIfMissing) {
        // getActivity() returns null while the fragment is detached.
        if (context == null)
            return;
        ArrayList<MediaItem> songs = UtilFunctions.listOfSongs(context);
        int index = -1;
        for (int i = 0; i < songs.size(); i++) {
            if (path.equals(songs.get(i).getPath())) {
                index = i;
                break;
            }
        }
        // The path is not in the library: either scan it and retry, or stop without playing.
        if (index < 0) {
            if (scanIfMissing) {
                // The scan callback may arrive off the main thread. The retry calls startService
                // and startActivity, so it is posted to the main looper.
                final Handler main = new Handler(Looper.getMainLooper());
                MediaScannerConnection.scanFile(context, new String[]{path}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String p, Uri uri) {
                                main.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // false makes the retry stop after one scan, so a file the
                                        // scanner still does not add cannot trigger scan after
                                        // scan.
                                        play(context, path, false);
                                    }
                                });
                            }
                        });
            }
            return;
        }
        PlayerConstants.SONGS_LIST = songs;
        // SONG_NUMBER indexes SONGS_LIST only while shuffle is off.
        PlayerConstants.PLAYER_SHUFFLE_Flag = false;
        PlayerConstants.SONG_NUMBER = index;
        PlayerConstants.SONG_PAUSED = false;
        // A running service with a live handler plays the new SONG_NUMBER on receiving the
        // message. Otherwise, starting the service plays it from onStartCommand.
        if (UtilFunctions.isServiceRunning(SongService.class.getName(), context)
                && PlayerConstants.SONG_CHANGE_HANDLER != null) {
            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        } else {
            context.startService(new Intent(context, SongService.class));
        }
        context.startActivity(new Intent(context, AudioPlayerActivity.class));
    }
}

/*
 * Starts at the external storage directory and lists one folder at a time in a ListView of names.
 * A second list holds the File behind each row, and show() rebuilds both lists together on every
 * move. A tap is resolved through that list; a file tap ends the activity with RESULT_OK.
 */
package com.cynenex.musiceditor.MeNewFilePicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynenex.musiceditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Browses the folders of the external storage. A tap on a folder opens it, ".." goes up, and a
 * tap on a file returns its path in the "file_path" extra. Back at the top cancels with no data.
 */
public class NewFilePicker extends Activity {
    private static final String UP = "..";
    private File root;
    private File current;
    /**
     * Parallel to the shown names: index i is the file at row i, and null marks the ".." row.
     */
    private final ArrayList<File> entries = new ArrayList<File>();
    private TextView pathView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_main);
        pathView = (TextView) findViewById(R.id.filepicker_path);
        listView = (ListView) findViewById(R.id.filepicker_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File picked = entries.get(position);
                if (picked == null) {
                    // The ".." row exists only below root, so the folder has a parent to climb to.
                    show(current.getParentFile());
                } else if (picked.isDirectory()) {
                    show(picked);
                } else {
                    Intent data = new Intent();
                    data.putExtra("file_path", picked.getAbsolutePath());
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** Lists the folder: ".." first (below the top), then its folders and files by name. */
    private void show(File folder) {
        current = folder;
        pathView.setText(folder.getAbsolutePath());
        entries.clear();
        ArrayList<String> names = new ArrayList<String>();
        // Root gets no ".." row, so browsing can never climb above it.
        if (!folder.equals(root)) {
            entries.add(null);
            names.add(UP);
        }
        // listFiles returns null for an unreadable folder; the list then holds only "..".
        File[] children = folder.listFiles();
        if (children != null) {
            // Files sort by pathname, so each group below comes out in name order.
            Arrays.sort(children);
            // Pass 0 takes folders and pass 1 takes files, so every folder is listed before any
            // file.
            for (int pass = 0; pass < 2; pass++) {
                for (File child : children) {
                    // Names that start with a dot are hidden and skipped.
                    if (child.getName().startsWith(".") || child.isDirectory() != (pass == 0)) {
                        continue;
                    }
                    entries.add(child);
                    names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        // Each Back press climbs one folder until root, where the default Back ends the activity.
        if (current != null && !current.equals(root)) {
            show(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}

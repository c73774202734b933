/*
 * Fills the form with the title, artist and album from the library track and the other tags from
 * the file's own metadata, then lets the user pick a cover from the gallery. Save trims every
 * field, puts them as extras on the servicestart intent with the cover path, starts it and closes
 * the screen.
 */
package com.cynenex.musiceditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

/**
 * Tag editor form for one song (extra "key" = its path, ListActivity.metadata_obj = its track).
 * Save hands the tags and a cover picture to servicestart's "changemetadata" job, which writes
 * AudioEditor/MetadataChanged/<title>.<ext>. Without a picked picture the app's default one,
 * written by MainActivity.saveAs(), is the cover.
 */
public class MetaInputActivity extends Activity {
    /**
     * Request code of the gallery pick, checked again in onActivityResult.
     */
    static final int PICK_IMAGE = 21;

    String audiopath;
    /** Path of the picked picture; null while the default picture is used. */
    String picked_image;
    EditText title, artist, album, genre, year, track, disk, composer;
    ImageView cover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meta_input);
        audiopath = getIntent().getStringExtra("key");
        title = (EditText) findViewById(R.id.meta_title);
        artist = (EditText) findViewById(R.id.meta_artist);
        album = (EditText) findViewById(R.id.meta_album);
        genre = (EditText) findViewById(R.id.meta_genre);
        year = (EditText) findViewById(R.id.meta_year);
        track = (EditText) findViewById(R.id.meta_track);
        disk = (EditText) findViewById(R.id.meta_disk);
        composer = (EditText) findViewById(R.id.meta_composer);
        cover = (ImageView) findViewById(R.id.meta_cover);
        Button save = (Button) findViewById(R.id.meta_save);

        // A static set by ListActivity; when it is null, the three fields stay empty.
        Track song = ListActivity.metadata_obj;
        if (song != null) {
            title.setText(song.getSongTitle());
            artist.setText(song.getSongArtist());
            album.setText(song.getSongAlbum());
        }
        // The tags the library does not hold come from the file itself.
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(audiopath);
            // extractMetadata gives null for a missing tag, and setIfPresent then leaves the field
            // as it is.
            setIfPresent(genre, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
            setIfPresent(year, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
            setIfPresent(track, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
            setIfPresent(disk, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
            setIfPresent(composer, retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The default picture is shown only when saveAs reports true; otherwise the layout's own
        // image stays.
        if (MainActivity.saveAs())
            cover.setImageBitmap(BitmapFactory.decodeFile(MainActivity.getpnpath()));
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gallery; the result comes back through onActivityResult with
                // PICK_IMAGE.
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pick, PICK_IMAGE);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static void setIfPresent(EditText field, String value) {
        if (value != null)
            field.setText(value);
    }

    void save() {
        String name = title.getText().toString().trim();
        // A blank title, after trimming, only shows a toast and sends nothing, since the title
        // also names the output file.
        if (name.length() == 0) {
            Toast.makeText(this, R.string.meta_title_required, Toast.LENGTH_SHORT).show();
            return;
        }
        String imageurl = picked_image;
        if (imageurl == null) {
            // saveAs runs again here and its result is ignored; the job always gets the default
            // picture's path when nothing was picked.
            MainActivity.saveAs();
            imageurl = MainActivity.getpnpath();
        }
        // A tag edit has no "use as" choice; one left by an earlier job must not apply.
        RingdroidEditActivity.song_type = null;
        // The extra keys below are what the changemetadata job is handed; each field travels
        // trimmed, blank ones as empty strings.
        Intent job = new Intent(this, servicestart.class);
        job.putExtra("flag", "changemetadata");
        job.putExtra("audiopath", audiopath);
        job.putExtra("imageurl", imageurl);
        job.putExtra("title", name);
        job.putExtra("artistname", artist.getText().toString().trim());
        job.putExtra("albumname", album.getText().toString().trim());
        job.putExtra("genere", genre.getText().toString().trim());
        job.putExtra("year", year.getText().toString().trim());
        job.putExtra("track", track.getText().toString().trim());
        job.putExtra("disk", disk.getText().toString().trim());
        job.putExtra("composer", composer.getText().toString().trim());
        startService(job);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Another request code, a cancelled pick, or a result with no uri changes nothing.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        String path = imagePath(data.getData());
        // When the picture's file cannot be found, the earlier choice, or the default, stays.
        if (path != null) {
            picked_image = path;
            cover.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    /** The file behind a picked picture: a file uri's path, or the MediaStore row's data column. */
    private String imagePath(Uri uri) {
        // A file uri already carries the path and needs no query.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        Cursor cursor = null;
        try {
            // The DATA column holds the file path of a MediaStore image row; a provider without it
            // gives null or throws, and both end in null.
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // Also reached when the query finds no row.
        return null;
    }
}

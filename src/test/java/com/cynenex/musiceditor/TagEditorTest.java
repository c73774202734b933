/*
 * Checks that the metadata form writes its tags and cover into a new audio file. openForm makes a
 * 2-second tone, puts it in the library and walks home, metadata list and song row to the form as
 * a user would; saveAndWait types a title, saves, and waits through TestDevice.done for the job's
 * output in AudioEditor/MetadataChanged to reach the library. The output is then read back with
 * ffprobe, and cover copies its attached picture stream out with ffmpeg so its bytes can be
 * compared.
 */
package com.cynenex.musiceditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TagEditorTest {
    private MainActivity home;

    /** Home > Metadata > the song: the tag form, as a user reaches it. */
    private MetaInputActivity openForm() {
        File song = TestDevice.tone("Music/song.mp3", 2, 440);
        TestDevice.library(song);
        home = TestDevice.home();
        home.findViewById(R.id.metadata).performClick();
        ListActivity list = TestDevice.next(ListActivity.class);
        // The library holds only this song, so row 0 is it.
        list.audioList.performItemClick(null, 0, 0);
        MetaInputActivity form = TestDevice.next(MetaInputActivity.class);
        // The form starts with the library title, the file name without ".mp3".
        assertEquals("song", text(form, R.id.meta_title));
        return form;
    }

    private File saveAndWait(MetaInputActivity form, String title) {
        type(form, R.id.meta_title, title);
        form.findViewById(R.id.meta_save).performClick();
        // The output is named after the title, e.g. "New Title" gives
        // AudioEditor/MetadataChanged/New Title.mp3; done waits up to 120 s for it.
        File out = new File(Environment.getExternalStorageDirectory(), "AudioEditor/MetadataChanged/" + title + ".mp3");
        return TestDevice.done(out);
    }

    @Test
    public void savedTagsReadBackAndThePickedPictureIsTheCover() throws Exception {
        MetaInputActivity form = openForm();
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/cover.png");
        picture.getParentFile().mkdirs();
        // A 64x64 red PNG is put in the library so it gets an images row and an _id for the picked
        // content URI.
        ffmpeg("-f", "lavfi", "-i", "color=red:s=64x64", "-frames:v", "1", picture.getPath());
        TestDevice.library(picture);
        form.findViewById(R.id.meta_cover).performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the form's pick request with the picture's content URI, which the fake provider
        // opens by the row's _data path.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId(picture))));

        type(form, R.id.meta_artist, "The Artist");
        type(form, R.id.meta_album, "An Album");
        type(form, R.id.meta_genre, "Jazz");
        type(form, R.id.meta_year, "1999");
        type(form, R.id.meta_track, "7");
        type(form, R.id.meta_disk, "2");
        type(form, R.id.meta_composer, "A Composer");
        File out = saveAndWait(form, "New Title");

        String tags = TestDevice.probe(out, "format_tags=title,artist,album,genre,date,track,disc,composer");
        for (String tag : new String[]{"title=New Title", "artist=The Artist", "album=An Album", "genre=Jazz",
                "date=1999", "track=7", "disc=2", "composer=A Composer"}) {
            // Substring checks, so any prefix ffprobe adds before each key is ignored.
            assertTrue(tags, tags.contains(tag));
        }
        // The picked file's bytes must come back unchanged from the attached picture.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), cover(out));
        assertEquals(2.0, TestDevice.seconds(out), 0.2);
    }

    @Test
    public void withoutAPictureTheDefaultIsTheCover_anEmptyTitleStartsNothing() throws Exception {
        MetaInputActivity form = openForm();
        // A title of spaces counts as empty; started services are cleared first so the null check
        // sees only what this click starts.
        type(form, R.id.meta_title, "  ");
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        form.findViewById(R.id.meta_save).performClick();
        assertEquals(form.getString(R.string.meta_title_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(form.isFinishing());

        // Saving again with a real title and no picked picture must embed the app's default icon.
        File out = saveAndWait(form, "Plain");
        byte[] icon;
        try (InputStream in = form.getResources().openRawResource(R.raw.default_album_icon)) {
            // available() sizes the buffer, and the read count is checked so a short read fails
            // rather than compares a half-filled array.
            icon = new byte[in.available()];
            assertEquals(icon.length, in.read(icon));
        }
        assertArrayEquals(icon, cover(out));
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Finds the picture's images row by its path; the assertion fails if the file never reached
     * the library.
     */
    private static long imageId(File picture) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ?",
                new String[]{picture.getAbsolutePath()}, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** The bytes of the file's attached picture. */
    private static byte[] cover(File audio) throws Exception {
        // The file must hold a video stream marked as an attached picture before it is extracted.
        String streams = TestDevice.probe(audio, "stream=codec_type:stream_disposition=attached_pic");
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("attached_pic=1"));
        File pic = File.createTempFile("cover", ".png");
        // Stream copy writes the picture's bytes without re-encoding, so they can equal the source
        // PNG.
        ffmpeg("-i", audio.getPath(), "-map", "0:v", "-c", "copy", "-f", "image2", pic.getPath());
        return Files.readAllBytes(pic.toPath());
    }

    private static void ffmpeg(String... args) throws Exception {
        // Five fixed arguments come first: no stdin, errors-only logging, and -y, needed because
        // createTempFile has already made the output file. inheritIO sends ffmpeg's messages to
        // the test console, and a nonzero exit fails the test.
        String[] command = new String[args.length + 5];
        System.arraycopy(new String[]{"ffmpeg", "-nostdin", "-v", "error", "-y"}, 0, command, 0, 5);
        System.arraycopy(args, 0, command, 5, args.length);
        Process p = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}

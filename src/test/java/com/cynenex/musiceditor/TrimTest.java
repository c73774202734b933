/*
 * Drives the audio editors end to end under Robolectric. Each test seeds a media library with
 * generated tones and walks from the home screen through the Trim list into an editor. It types a
 * selection into the start and end fields, taps trim, cut, copy or paste, and measures the
 * resulting files with the ffmpeg-based helpers. The helpers run in a fixed order: home waits for
 * the loaded song list, openEditor picks the song, select fills the fields, and trimDialog with
 * save, or reopen, carries out the action. Shared static state in StaticVariableClass and
 * RingdroidEditActivity is read directly rather than through the screens.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.TestDevice.done;
import static com.cynenex.musiceditor.TestDevice.library;
import static com.cynenex.musiceditor.TestDevice.pump;
import static com.cynenex.musiceditor.TestDevice.seconds;
import static com.cynenex.musiceditor.TestDevice.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.cynenex.musiceditor.Videoseekbar.RangeSeekBar;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File trimmed;

    @Before
    public void setUp() {
        // Cleared so home() waits for this test's library load; a list left from an earlier test
        // with the same size would otherwise pass the wait at once.
        StaticVariableClass.origanal_data_main = null;
        // Trim output folder on the emulated external storage; a saved file is looked up here by
        // the name typed into the dialog plus the source's extension, such as first.mp3 or
        // second.wav.
        trimmed = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Trimmed");
    }

    /**
     * Covers both editor classes, the mp3 one and the wav one from the mewave2 package, each
     * trimming seconds 2 to 5 of a 10 s tone into a 3 s file.
     */
    @Test
    public void trimsAnMp3AndAWavThroughTheirEditors() {
        library(tone("Music/song.mp3", 10, 440), tone("Music/wave.wav", 10, 550));
        MainActivity home = home(2);

        RingdroidEditActivity editor = openEditor(home, "song", RingdroidEditActivity.class);
        select(editor, "2", "5");
        Dialog dialog = trimDialog(editor);
        // A whitespace-only name is refused with a toast and starts no service, and the same
        // dialog is then reused for the real save.
        save(dialog, "  ", "Music");
        assertEquals(editor.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        save(dialog, "first", "Music");
        assertEquals(3, seconds(done(new File(trimmed, "first.mp3"))), 0.2);

        com.cynenex.musiceditor.mewave2.RingdroidEditActivity wavEditor =
                openEditor(home, "wave", com.cynenex.musiceditor.mewave2.RingdroidEditActivity.class);
        select(wavEditor, "2", "5");
        // Choosing Default Ringtone in the use-as spinner must flag the new file in the media
        // store, checked through its IS_RINGTONE column.
        save(trimDialog(wavEditor), "second", "Default Ringtone");
        File wav = new File(trimmed, "second.wav");
        done(wav);
        assertEquals("1", column(wav, MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(3, seconds(wav), 0.1);
    }

    /**
     * Cut removes the selection and reopens a new editor on what is left: 10 s minus the 2 to 5
     * stretch leaves 7 s, and cutting 0 to 3 from that leaves 4 s.
     */
    @Test
    public void cutReopensTheEditorOnTheRestFromTheMiddleAndFromTheStart() {
        library(tone("Music/song.mp3", 10, 440));
        RingdroidEditActivity editor = openEditor(home(1), "song", RingdroidEditActivity.class);

        RingdroidEditActivity reopened = reopen(editor, R.id.ringdroid_cut, "2", "5");
        File rest = song(reopened);
        assertEquals(7, seconds(rest), 0.2);

        File tail = song(reopen(reopened, R.id.ringdroid_cut, "0", "3"));
        assertEquals(seconds(rest) - 3, seconds(tail), 0.2);
        // the cut's own pid was never found: pid 0, its process group, is not killed
        assertFalse(ShadowProcess.wasKilled(0));
    }

    /**
     * Copy writes only the selection and keeps the editor open; copy_path turns non-null once the
     * copy has finished, by which time the progress dialog must be closed.
     */
    @Test
    public void copyKeepsThePartInCopyPath() {
        library(tone("Music/song.mp3", 10, 440));
        RingdroidEditActivity editor = openEditor(home(1), "song", RingdroidEditActivity.class);
        select(editor, "2", "5");
        editor.findViewById(R.id.ringdroid_copy).performClick();
        // Checked straight after the click and before any pumping, so the progress dialog must be
        // shown as part of the click itself.
        assertTrue(StaticVariableClass.progressDialog.isShowing());
        pump(() -> StaticVariableClass.copy_path != null, 60000);
        assertFalse(StaticVariableClass.progressDialog.isShowing());
        assertEquals(3, seconds(new File(StaticVariableClass.copy_path)), 0.2);
        assertFalse(editor.isFinishing());
    }

    /**
     * Copies seconds 2 to 4 of a 10 s song and pastes that 2 s part at several start times, using
     * loudness to find where it landed; pasting at 6 gives 12 s, with the copied stretch at 6 and
     * the song's old 6 s mark moved to 8.
     */
    @Test
    public void pasteInsertsTheCopiedPartAtTheStartTime() {
        File song = tone("Music/Don't Stop.mp3", 10, 440);
        // A swelling tone, so no two of its stretches are equally loud.
        TestDevice.ffmpeg("-f", "lavfi", "-i", "aevalsrc=t*sin(880*PI*t)/10:s=44100:d=10", "-ac", "2", song.getPath());
        library(song);
        RingdroidEditActivity editor = openEditor(home(1), "Don't Stop", RingdroidEditActivity.class);
        // Paste with nothing copied only shows a toast and starts no service.
        editor.findViewById(R.id.ringdroid_paste).performClick();
        assertEquals(editor.getString(R.string.ringdroid_paste_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        select(editor, "2", "4");
        editor.findViewById(R.id.ringdroid_copy).performClick();
        pump(() -> StaticVariableClass.copy_path != null, 60000);
        // Start 6 with end 4 is accepted here, since the reopen succeeds, while copy refuses an
        // end before the start; paste places the part at the start time.
        RingdroidEditActivity reopened = reopen(editor, R.id.ringdroid_paste, "6", "4");
        File pasted = song(reopened);
        assertEquals(seconds(song) + 2, seconds(pasted), 0.2);
        assertEquals(loudness(song, 2), loudness(pasted, 6), 0.5);
        assertEquals(loudness(song, 6), loudness(pasted, 8), 0.5);

        // Pasting at 0 puts the copied part at the very start of the 12 s file, giving 14 s.
        reopened = reopen(reopened, R.id.ringdroid_paste, "0", "0");
        File atStart = song(reopened);
        assertEquals(loudness(song, 2), loudness(atStart, 0), 0.5);
        // 99 lies past the 14 s file's end; the part lands at the end instead, so the file grows
        // to 16 s and the copied stretch begins at the old length.
        File atEnd = song(reopen(reopened, R.id.ringdroid_paste, "99", "99"));
        assertEquals(seconds(atStart) + 2, seconds(atEnd), 0.2);
        assertEquals(loudness(song, 2), loudness(atEnd, seconds(atStart)), 0.5);
    }

    /** The mean volume (dB) of the file's two seconds from the given one. */
    private static double loudness(File file, double from) {
        // Seeks to the offset, reads two seconds through the volumedetect filter and sends the
        // output to the null muxer, so only the filter's report matters.
        String out = TestDevice.run("ffmpeg", "-nostdin", "-ss", "" + from, "-t", "2", "-i", file.getPath(),
                "-af", "volumedetect", "-f", "null", "-");
        // With DOTALL the regex replaces the whole output by the number after "mean_volume:"; if
        // no such line appears the text stays whole and parseDouble throws.
        return Double.parseDouble(out.replaceAll("(?s).*mean_volume: (\\S+) dB.*", "$1"));
    }

    @Test
    public void dragsMoveTheSelectionAndAnEmptyPartStartsNothing() {
        library(tone("Music/song.mp3", 10, 440));
        RingdroidEditActivity editor = openEditor(home(1), "song", RingdroidEditActivity.class);
        // Idled so the seek bar is laid out and has a width before any touch positions are
        // computed from it.
        TestDevice.idle();
        RangeSeekBar<?> bar = (RangeSeekBar<?>) ((ViewGroup) editor.findViewById(R.id.ringdroid_seek_layout)).getChildAt(0);
        EditText start = (EditText) editor.findViewById(R.id.ringdroid_start);
        EditText end = (EditText) editor.findViewById(R.id.ringdroid_end);
        // The end field starts at the full length shown for the 10 s tone.
        assertEquals("10.03", end.getText().toString());
        // The test takes 10 dp at each end of the bar as padding, converted to pixels; the track
        // runs between them, so at density 1 and width 300 the middle is 10 + 280 / 2 = 150.
        float pad = 10 * editor.getResources().getDisplayMetrics().density;
        float middle = pad + (bar.getWidth() - 2 * pad) / 2;

        drag(bar, pad, middle);
        // Moving the start thumb from the track's left end to its middle sets start to half of 10
        // s.
        assertEquals(5.0, Double.parseDouble(start.getText().toString()), 0.1);
        // The end thumb stops at the start thumb.
        drag(bar, bar.getWidth() - pad, pad);
        assertEquals(start.getText().toString(), end.getText().toString());

        // With start equal to end, cut is refused with its own toast.
        editor.findViewById(R.id.ringdroid_cut).performClick();
        assertEquals(editor.getString(R.string.start_equal_end_time), ShadowToast.getTextOfLatestToast());
        // End 1 is now below start 5, so copy is refused with the start-greater toast; neither
        // refused press starts a service.
        end.setText("1");
        editor.findViewById(R.id.ringdroid_copy).performClick();
        assertEquals(editor.getString(R.string.start_greater_end_time), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Sends one gesture at the bar's vertical centre: down at from, a move to the midpoint 10 ms
     * later, and up at to after another 10 ms.
     */
    private static void drag(View bar, float from, float to) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Opens the home screen and waits until it has loaded the library's songs. */
    private MainActivity home(int songs) {
        MainActivity home = TestDevice.home();
        // Waits up to 30 s until the home screen's loaded song list holds exactly the number of
        // seeded songs.
        pump(() -> StaticVariableClass.origanal_data_main != null
                && StaticVariableClass.origanal_data_main.size() == songs, 30000);
        return home;
    }

    /** Home > Trim > the song: the editor opened on it. */
    private <T extends RingdroidEditActivity> T openEditor(MainActivity home, String title, Class<T> editor) {
        // Scans the list's adapter data for an exact title match, clicks that row with a freshly
        // built view and expects the given editor class to start; the type bound lets both editor
        // classes share this helper.
        home.findViewById(R.id.trim).performClick();
        ListActivity list = TestDevice.next(ListActivity.class);
        for (int i = 0; i < list.audioAdapter.song_data.size(); i++) {
            if (title.equals(list.audioAdapter.song_data.get(i).getSongTitle())) {
                list.audioList.performItemClick(list.audioAdapter.getView(i, null, list.audioList), i, i);
                return TestDevice.next(editor);
            }
        }
        // A missing title fails the test rather than returning null.
        throw new AssertionError("no song " + title);
    }

    /**
     * Writes the selection as text into the start and end fields; the editor reads them when a
     * button is clicked.
     */
    private static void select(RingdroidEditActivity editor, String start, String end) {
        ((EditText) editor.findViewById(R.id.ringdroid_start)).setText(start);
        ((EditText) editor.findViewById(R.id.ringdroid_end)).setText(end);
    }

    /**
     * The latest shown dialog is taken to be the one the trim button opened.
     */
    private static Dialog trimDialog(RingdroidEditActivity editor) {
        editor.findViewById(R.id.ringdroid_trim).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Sets the name, selects the use-as entry whose label matches exactly (no match leaves the
     * spinner as it was), taps OK and lets TestDevice idle so the click's work runs.
     */
    private static void save(Dialog dialog, String name, String useAs) {
        ((EditText) dialog.findViewById(R.id.trim_name)).setText(name);
        Spinner spinner = (Spinner) dialog.findViewById(R.id.trim_use_as);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (useAs.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        dialog.findViewById(R.id.trim_ok).performClick();
        TestDevice.idle();
    }

    /** Cut or Paste with the given selection; returns the editor opened on the result in its stead. */
    private RingdroidEditActivity reopen(RingdroidEditActivity editor, int button, String start, String end) {
        select(editor, start, end);
        editor.findViewById(button).performClick();
        // The progress dialog must show while the job runs and be gone once the new editor is up.
        assertTrue(StaticVariableClass.progressDialog.isShowing());
        // Waits up to 60 s for the editor to start its successor; peek leaves the intent for
        // TestDevice.next to take.
        pump(() -> shadowOf(app).peekNextStartedActivity() != null, 60000);
        RingdroidEditActivity next = TestDevice.next(RingdroidEditActivity.class);
        assertTrue(editor.isFinishing());
        assertFalse(StaticVariableClass.progressDialog.isShowing());
        // The static ring_context must now point at the new editor.
        assertTrue(next == RingdroidEditActivity.ring_context);
        return next;
    }

    /**
     * The reopened editor's song_path extra names the file that the cut or paste produced.
     */
    private static File song(RingdroidEditActivity editor) {
        return new File(editor.getIntent().getStringExtra("song_path"));
    }


    /** A column of the file's row in the media library, null when it has none. */
    private String column(File file, String name) {
        // Looks the row up by the file's absolute path in the DATA column.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{name}, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}

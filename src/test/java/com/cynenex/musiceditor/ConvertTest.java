/*
 * Robolectric tests that drive the format-conversion flow the way a user would. The home screen's
 * convert button opens a song list, tapping a song or browsing for a file opens the convert
 * dialog, and its OK starts the conversion service. Each test builds a library of tone files with
 * TestDevice, waits for the home screen to load that many songs, and then works through the
 * private helpers. These helpers fill the dialog, pick spinner items, tap rows and pump the main
 * looper between steps. Finished files are checked by codec and length, and refusals are checked
 * by the toast shown and by no service having started.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.TestDevice.done;
import static com.cynenex.musiceditor.TestDevice.library;
import static com.cynenex.musiceditor.TestDevice.probe;
import static com.cynenex.musiceditor.TestDevice.pump;
import static com.cynenex.musiceditor.TestDevice.seconds;
import static com.cynenex.musiceditor.TestDevice.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynenex.musiceditor.MeNewFilePicker.NewFilePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConvertTest {
    /**
     * Its shadow records the service intents the screens start, which is how the tests see whether
     * a job began and with which extras.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the conversion results are expected in.
     */
    private File out;

    @Before
    public void setUp() {
        // Spinners report their selection with the selected row view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Static fields outlive a test, so clearing the loaded song list lets home(n) wait for
        // this test's library and not a list left by an earlier one.
        StaticVariableClass.origanal_data_main = null;
        ListActivity.selected_song = null;
        // Registers room on the storage root (100000 blocks total, free and available) so the
        // free-space check before a job passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        out = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Format Conversion");
    }

    @Test
    public void convertsMp3ToWavAndWavToMp3At64k() {
        // One mp3 and one wav source, so each direction of conversion is exercised.
        library(tone("Music/alpha.mp3", 3, 440), tone("Music/beta.wav", 3, 660));
        MainActivity home = home(2);

        // The wav result is checked only for codec and length; its bitrate spinner value is not
        // asserted.
        convert(tapSong(openConvert(home), "alpha"), "alpha wav", "wav", "32k");
        File wav = done(new File(out, "alpha wav.wav"));
        assertTrue(probe(wav, "stream=codec_name").contains("codec_name=pcm_s16le"));
        // Allows 0.2 s either way on the three-second source.
        assertEquals(3, seconds(wav), 0.2);

        convert(tapSong(openConvert(home), "beta"), "beta 64", "mp3", "64k");
        File mp3 = done(new File(out, "beta 64.mp3"));
        String stream = probe(mp3, "stream=codec_name,bit_rate");
        // The probed stream text is the failure message, so a mismatch shows what was actually
        // written.
        assertTrue(stream, stream.contains("codec_name=mp3") && stream.contains("bit_rate=64000"));
        assertEquals(3, seconds(mp3), 0.2);
    }

    @Test
    public void badOrTakenNamesStartNothing() throws Exception {
        library(tone("Music/alpha.mp3", 1, 440));
        MainActivity home = home(1);
        ListActivity list = openConvert(home);
        Dialog dialog = tapSong(list, "alpha");

        // A name of spaces only gets the input alert toast.
        convert(dialog, "  ", "mp3", "64k");
        assertEquals(list.getString(R.string.filename_input_alert), ShadowToast.getTextOfLatestToast());
        // A name starting with a dot gets the special-character toast; neither refusal starts a
        // service.
        convert(dialog, ".hidden", "mp3", "64k");
        assertEquals(list.getString(R.string.filename_special_char_alert), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The question is asked when the file the job will write is taken.
        out.mkdirs();
        // The taken files sit where the job will write, so the names "clip" as wav and "taken" as
        // mp3 both collide.
        assertTrue(new File(out, "taken.mp3").createNewFile());
        assertTrue(new File(out, "clip.wav").createNewFile());
        convert(dialog, "clip", "wav", "64k");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The overwrite question is a second dialog, distinct from the convert dialog; cancelling
        // it starts nothing.
        assertTrue(ask != dialog && ask.isShowing());
        ask.findViewById(R.id.cf_cancel).performClick();
        convert(dialog, "taken", "mp3", "64k");
        ask = ShadowDialog.getLatestDialog();
        assertTrue(ask != dialog && ask.isShowing());
        // Until the question is confirmed, no job has been started.
        assertNull(shadowOf(app).getNextStartedService());
        // Confirming starts the job, and the intent carries the flag, the typed title and the
        // chosen bitrate.
        ask.findViewById(R.id.cf_ok).performClick();
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals("convertformate", job.getStringExtra("flag"));
        assertEquals("taken", job.getStringExtra("title"));
        assertEquals("64k", job.getStringExtra("bitrate"));

        // An unrelated taken.mp3 does not ask when converting to wav.
        dialog = tapSong(openConvert(home), "alpha");
        convert(dialog, "taken", "wav", "64k");
        // The output would be taken.wav, which doesn't exist, so no question appears: the latest
        // dialog is still the convert dialog and the job starts at once.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("wav", shadowOf(app).getNextStartedService().getStringExtra("formate"));

        // Below API 19, with no secondary storage, the free space of the primary one decides.
        dialog = tapSong(openConvert(home), "alpha");
        int sdk = Build.VERSION.SDK_INT;
        // The SDK level is forced through reflection and restored in finally, so later tests see
        // the real level even if convert throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            convert(dialog, "old device", "mp3", "64k");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With only primary storage and its registered room, the job still starts under the name
        // typed.
        assertEquals("old device", shadowOf(app).getNextStartedService().getStringExtra("title"));
    }

    @Test
    public void searchNarrowsAndScanReloads() {
        // Three songs in two folders; gamma is the only one under Songs.
        library(tone("Music/alpha.mp3", 1, 440), tone("Music/beta.wav", 2, 550), tone("Songs/gamma.m4a", 1, 660));
        ListActivity list = openConvert(home(3));
        // Row 1 binds beta's title, its artist placeholder and its two-second length formatted as
        // 00:00:02.
        View row = list.audioAdapter.getView(1, null, list.audioList);
        assertEquals("beta", ((TextView) row.findViewById(R.id.audiolist_title)).getText().toString());
        assertEquals("<unknown>", ((TextView) row.findViewById(R.id.audiolist_artist)).getText().toString());
        assertEquals("00:00:02", ((TextView) row.findViewById(R.id.audiolist_duration)).getText().toString());

        // "BE" finding beta shows that case is ignored.
        assertEquals(Arrays.asList("beta"), search(list, "BE"));
        // "song" matches gamma though no title holds it, so the search reaches beyond titles.
        assertEquals(Arrays.asList("gamma"), search(list, "song"));
        // "<unk" matches every row through the artist placeholder.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), search(list, "<unk"));
        // Titles shorter than the query still match by artist.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), search(list, "<unknown>"));
        // A shown row tapped while a narrower search is still under way is that row's song.
        PausedExecutorService searches = new PausedExecutorService();
        // The paused executor holds background searches, so the test decides when one runs and
        // when its result can reach the list.
        ShadowPausedAsyncTask.overrideExecutor(searches);
        ((EditText) list.findViewById(R.id.search_song)).setText("al");
        TestDevice.idle();
        searches.runAll();
        // The search for "al" has run, but its result is not yet posted to the main thread, so the
        // shown list still has all three rows and position 2 is gamma.
        list.audioList.performItemClick(null, 2, 2);
        // Restores the default executor before idling, so the held result is delivered.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TestDevice.idle();
        // The dialog is named after gamma, the tapped row, even though the list has since narrowed
        // to alpha.
        assertTrue(name(ShadowDialog.getLatestDialog()).startsWith("gamma FmtConversion"));
        assertEquals(Arrays.asList("alpha"), titles(list));
        // Text typed while a search runs is searched for when it ends.
        EditText box = (EditText) list.findViewById(R.id.search_song);
        box.setText("BE");
        // The post runs on the next looper turn, while the search for "BE" may still be in
        // progress; the list must end up showing only the later text's match.
        new Handler(Looper.getMainLooper()).post(() -> box.setText("gam"));
        pump(() -> titles(list).equals(Arrays.asList("gamma")), 10000);
        // An empty query restores the full list.
        assertEquals(Arrays.asList("alpha", "beta", "gamma"), search(list, ""));

        // The file is created on disk without being added to the library, so it appears only after
        // a scan.
        tone("Downloads/delta.ogg", 1, 770);
        list.findViewById(R.id.scan_all_song).performClick();
        // The scan button opens a transparent screen that finishes when the scan is done.
        Activity scan = TestDevice.next(TransparentActivity.class);
        pump(() -> scan.isFinishing(), 30000);
        // After the rescan, the list holds four songs in alphabetical order, and so does the
        // shared song list.
        assertEquals(Arrays.asList("alpha", "beta", "delta", "gamma"), titles(list));
        assertEquals(4, StaticVariableClass.origanal_data_main.size());
    }

    @Test
    public void browsedFileOpensTheConvertDialog() {
        // With no songs listed, browsing is the way in; the name is the file's without its extension.
        tone("Downloads/x.flac", 1, 330);
        // home(0) waits for an empty but loaded library, leaving browsing as the only way in.
        Dialog dialog = browse(openConvert(home(0)), "Downloads/", "x.flac");
        assertTrue(name(dialog), name(dialog).startsWith("x FmtConversion"));

        library(tone("Music/alpha.mp3", 1, 440));
        File picked = tone("Downloads/picked.wav", 1, 550);
        ListActivity list = openConvert(home(1));
        // A listed song is browsed first and its dialog is cancelled, so the next name can be
        // checked against it.
        browse(list, "Music/", "alpha.mp3").findViewById(R.id.cf_cancel).performClick();
        // Named after the browsed file, not after the listed song browsed before.
        dialog = browse(list, "Downloads/", "picked.wav");
        assertTrue(name(dialog), name(dialog).startsWith("picked FmtConversion"));
        // The extension label reflects the browsed file's own format.
        assertTrue(((TextView) dialog.findViewById(R.id.current_ext)).getText().toString().endsWith("wav"));
        convert(dialog, "from picker", "mp3", "128k");
        // The job converts the picked file itself, passed by absolute path.
        assertEquals(picked.getAbsolutePath(), shadowOf(app).getNextStartedService().getStringExtra("audiopath"));
    }

    /** Opens the home screen and waits until it has loaded the library's songs. */
    private MainActivity home(int songs) {
        MainActivity home = TestDevice.home();
        // The shared list is null until loading ends because setUp clears it; this waits until its
        // size matches the library.
        pump(() -> StaticVariableClass.origanal_data_main != null
                && StaticVariableClass.origanal_data_main.size() == songs, 30000);
        return home;
    }

    private ListActivity openConvert(MainActivity home) {
        // Asserting the button is shown makes a hidden button fail here and not at a later step.
        assertTrue(home.findViewById(R.id.without_rec_convert_formate).isShown());
        home.findViewById(R.id.without_rec_convert_formate).performClick();
        return TestDevice.next(ListActivity.class);
    }

    private Dialog tapSong(ListActivity list, String title) {
        // Position comes from the adapter's current titles, so it follows any search narrowing.
        int position = titles(list).indexOf(title);
        // A freshly bound row view is passed, as a real tap would pass the shown row.
        list.audioList.performItemClick(list.audioAdapter.getView(position, null, list.audioList), position, position);
        // Idling lets the click's posted work run, so the dialog it opens is the latest one.
        TestDevice.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Picks folder/file in the browse screen; returns the dialog that opens. */
    private Dialog browse(ListActivity list, String folder, String file) {
        // The picker finishes itself once a file row is tapped, which is asserted below.
        list.findViewById(R.id.browse_file).performClick();
        NewFilePicker picker = TestDevice.next(NewFilePicker.class);
        tapRow(picker, folder);
        tapRow(picker, file);
        assertTrue(picker.isFinishing());
        // Robolectric does not route the picker's result back on its own, so it is handed to the
        // list as onActivityResult would receive it.
        shadowOf(list).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestDevice.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog's filename field, which the dialog fills in from the chosen song or file.
     */
    private static String name(Dialog dialog) {
        return ((EditText) dialog.findViewById(R.id.cf_filename)).getText().toString();
    }

    /** Fills the convert dialog as the user would and taps its OK. */
    private void convert(Dialog dialog, String name, String format, String bitrate) {
        ((EditText) dialog.findViewById(R.id.cf_filename)).setText(name);
        select((Spinner) dialog.findViewById(R.id.spinner1), format);
        select((Spinner) dialog.findViewById(R.id.spinner2), bitrate);
        // Idling lets the spinners' selection listeners run before OK reads the choices; setUp
        // makes those listeners see the selected row view.
        TestDevice.idle();
        dialog.findViewById(R.id.cf_ok).performClick();
        TestDevice.idle();
    }

    /**
     * Picks the first item equal to the given text, and fails with the missing item's name when
     * none matches.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }


    private List<String> search(ListActivity list, String text) {
        // A search result arrives as a new adapter, so waiting for a different adapter object
        // catches it even when the titles are unchanged.
        Object before = list.audioList.getAdapter();
        ((EditText) list.findViewById(R.id.search_song)).setText(text);
        // Waits up to 10000 for the new adapter.
        pump(() -> list.audioList.getAdapter() != before, 10000);
        return titles(list);
    }

    private static List<String> titles(ListActivity list) {
        List<String> titles = new ArrayList<>();
        // Titles come from the adapter's song_data, in the order shown.
        for (Track track : ((AudioListAdapter) list.audioList.getAdapter()).song_data) {
            titles.add(track.getSongTitle());
        }
        return titles;
    }

    /**
     * Rows are matched by their text; folder rows carry a trailing slash, as in "Downloads/".
     */
    private static void tapRow(NewFilePicker picker, String name) {
        ListView rows = (ListView) picker.findViewById(R.id.filepicker_list);
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(rows.getItemAtPosition(i))) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        // Failing with the row's name shows which step of the browse went wrong.
        throw new AssertionError("no row " + name);
    }
}

/*
 * Robolectric tests for merging songs. Songs reach the merge queue through the song list in add
 * mode: a popup's merge button finishes the list, and its result is handed back to MergeActivity.
 * Merge then asks for a name, an optional fade and, when the name is taken, confirmation. Results
 * in AudioEditor/Merged are checked for codec and length, and for song order by comparing tone
 * levels in time windows with level(). level() runs ffmpeg and is also used by MixTest.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.TestDevice.done;
import static com.cynenex.musiceditor.TestDevice.library;
import static com.cynenex.musiceditor.TestDevice.probe;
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
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynenex.musiceditor.ffmpeg.mergeAudiosamecodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    /**
     * Its shadow shows whether any service was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the merged files are expected in.
     */
    private File merged;

    @Before
    public void setUp() {
        StaticVariableClass.origanal_data_main = null;
        // The merge queue is static and carries over between tests, so it is emptied first.
        StaticVariableClass.merge_song_data.clear();
        ListActivity.selected_song = null;
        // Registers free space so the storage check before a merge passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        merged = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Merged");
    }

    @Test
    public void sameFormatMergeJoinsInQueueOrderByStreamCopyAndMovingUpSwapsIt() {
        // beta's folder name holds a ', which the concat list must escape.
        library(tone("Music/alpha.mp3", 3, 440), tone("Music/Guns N' Roses/beta.mp3", 4, 880));
        MainActivity home = home(2);
        MergeActivity merge = openMerge(home);
        add(merge, "alpha");
        add(merge, "beta");
        assertEquals(2, merge.mergeadapter.getCount());

        // Three plus four seconds of mp3 give a seven-second mp3.
        File out = done(startMerge(merge, "both", false));
        // Two mp3 sources go through the same-codec merge service.
        assertTrue(TestDevice.services.stream().anyMatch(s -> s instanceof mergeAudiosamecodec));
        assertTrue(probe(out, "stream=codec_name").contains("codec_name=mp3"));
        assertEquals(7, seconds(out), 0.3);
        // A 10 dB margin in each window shows alpha (440 Hz) plays first and beta (880 Hz) second.
        assertTrue(level(out, 0.5, 2.5, 440) > level(out, 0.5, 2.5, 880) + 10);
        assertTrue(level(out, 4, 6.5, 880) > level(out, 4, 6.5, 440) + 10);
        // Beta's folder holds only beta itself, so nothing else was written next to the source.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Music/Guns N' Roses").list().length);

        merge = openMerge(home);
        add(merge, "alpha");
        add(merge, "beta");
        ListView queue = (ListView) merge.findViewById(R.id.merge_list_view);
        // Tapping queue row 1 opens that row's dialog, titled with its song.
        queue.performItemClick(merge.mergeadapter.getView(1, null, queue), 1, 1);
        Dialog row = ShadowDialog.getLatestDialog();
        assertEquals("beta", ((TextView) row.findViewById(R.id.merge_title)).getText().toString());
        row.findViewById(R.id.merge_moveup).performClick();
        // Moving beta up swaps it to the head of the queue.
        assertEquals("beta", ((Track) merge.mergeadapter.getItem(0)).getSongTitle());

        File swapped = done(startMerge(merge, "swapped", false));
        assertEquals(7, seconds(swapped), 0.3);
        // Now beta's four seconds come first, and alpha's tone fills the last three.
        assertTrue(level(swapped, 0.5, 3.5, 880) > level(swapped, 0.5, 3.5, 440) + 10);
        assertTrue(level(swapped, 4.5, 6.5, 440) > level(swapped, 4.5, 6.5, 880) + 10);
    }

    @Test
    public void mixedFormatsAndFadeGiveAnMp3() {
        library(tone("Music/alpha.mp3", 3, 440), tone("Music/gamma.wav", 4, 660));
        MainActivity home = home(2);
        MergeActivity merge = openMerge(home);
        add(merge, "alpha");
        add(merge, "gamma");
        File out = done(startMerge(merge, "mixed formats", false));
        // An mp3 mixed with a wav still gives an mp3 of the summed length.
        assertTrue(probe(out, "stream=codec_name").contains("codec_name=mp3"));
        assertEquals(7, seconds(out), 0.3);
        assertTrue(level(out, 4, 6.5, 660) > level(out, 4, 6.5, 440) + 10);
        // Full-band level of the first 0.2 s without a fade, for comparison.
        double plain = level(out, 0, 0.2, 0);

        merge = openMerge(home);
        add(merge, "alpha");
        add(merge, "gamma");
        File faded = done(startMerge(merge, "faded", true));
        assertEquals(7, seconds(faded), 0.3);
        // With the fade, the opening is at least 10 dB quieter.
        assertTrue(level(faded, 0, 0.2, 0) < plain - 10);
        // At 1.4 to 1.6 s the faded and plain files agree within 1 dB, so the fade changes only
        // the start.
        assertEquals(level(faded, 1.4, 1.6, 0), level(out, 1.4, 1.6, 0), 1);
    }

    @Test
    public void aTakenNameAsksAndTheConfirmedMergeReplacesTheOldFile() {
        library(tone("Music/alpha.m4a", 3, 440), tone("Music/Don't Stop.m4a", 2, 880));
        // A one-second file already sits under the name the merge will use.
        File old = tone("AudioEditor/Merged/both.m4a", 1, 660);
        MergeActivity merge = openMerge(home(2));
        add(merge, "alpha");
        add(merge, "Don't Stop");
        merge.findViewById(R.id.merge_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.merge_filename)).setText("both");
        dialog.findViewById(R.id.merge_ok).performClick();
        // The taken name opens a confirmation instead of starting the merge, so the screen stays
        // open.
        assertFalse(merge.isFinishing());
        // An API 18 phone without SECONDARY_STORAGE: its primary storage has room.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.cf_ok).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Confirming starts the merge and closes the screen.
        assertTrue(merge.isFinishing());
        // The old file is replaced: it now lasts 3 + 2 = 5 s, and from 3.5 to 4.5 s the second
        // song's tone dominates.
        assertEquals(5, seconds(done(old)), 0.3);
        assertTrue(level(old, 3.5, 4.5, 880) > level(old, 3.5, 4.5, 440) + 10);
    }

    @Test
    public void mergeNeedsTwoSongsAndTheAddPopupPlaysShowsAndDeletes() {
        File alpha = tone("Music/alpha.mp3", 2, 440);
        File beta = tone("Music/beta.mp3", 2, 880);
        library(alpha, beta);
        MergeActivity merge = openMerge(home(2));
        merge.findViewById(R.id.merge_button).performClick();
        // With no song queued, Merge only shows the alert toast.
        assertEquals(merge.getString(R.string.merge_button_alert_when_click_without_selected), ShadowToast.getTextOfLatestToast());
        add(merge, "alpha");
        merge.findViewById(R.id.merge_button).performClick();
        // One queued song is still too few, and no service has started.
        assertEquals(merge.getString(R.string.merge_button_alert_when_click_without_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        ListActivity list = openAdd(merge);
        tap(list, "beta").findViewById(R.id.merge_play).performClick();
        // The popup's play button starts the list's own player.
        assertTrue(list.mediaPlayer.isPlaying());
        tap(list, "beta").findViewById(R.id.list_dialog_detail_info).performClick();
        // Opening the details stops the player and clears the list's reference to it.
        assertNull(list.mediaPlayer);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Title: beta", ((TextView) detail.findViewById(R.id.dialog_file_title)).getText().toString());

        tap(list, "alpha").findViewById(R.id.list_dialog_delete).performClick();
        // Alpha is in the merge queue, so deleting it is refused with a toast and its file stays.
        assertEquals(list.getString(R.string.slect_merge_after_delete_alert), ShadowToast.getTextOfLatestToast());
        assertTrue(alpha.exists());
        tap(list, "beta").findViewById(R.id.list_dialog_delete).performClick();
        // Beta is not queued, so its file is deleted and its row removed, leaving one.
        assertFalse(beta.exists());
        assertEquals(1, list.audioAdapter.song_data.size());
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

    private static MergeActivity openMerge(MainActivity home) {
        home.findViewById(R.id.mearge).performClick();
        return TestDevice.next(MergeActivity.class);
    }

    private static ListActivity openAdd(MergeActivity merge) {
        merge.findViewById(R.id.add_button).performClick();
        return TestDevice.next(ListActivity.class);
    }

    /** Adds a song through the add-mode list's popup, as the user would. */
    private static void add(MergeActivity merge, String title) {
        // Each add opens a fresh list in add mode.
        ListActivity list = openAdd(merge);
        tap(list, title).findViewById(R.id.dialog_merge).performClick();
        // The popup's merge button finishes the list.
        assertTrue(list.isFinishing());
        // Robolectric does not route the result back on its own, so it is passed to the merge
        // screen as onActivityResult would receive it.
        shadowOf(merge).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static Dialog tap(ListActivity list, String title) {
        // Keeps the last row with that title, or -1 when none has it.
        int position = -1;
        for (int i = 0; i < list.audioAdapter.song_data.size(); i++) {
            if (title.equals(list.audioAdapter.song_data.get(i).getSongTitle())) {
                position = i;
            }
        }
        list.audioList.performItemClick(list.audioAdapter.getView(position, null, list.audioList), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /** Presses Merge, names the result, sets the fade and confirms; returns the expected file. */
    private File startMerge(MergeActivity merge, String name, boolean fade) {
        merge.findViewById(R.id.merge_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.merge_filename)).setText(name);
        if (fade) {
            // The transition row opens the fade dialog, and its OK turns the fade on.
            dialog.findViewById(R.id.merge_transition_layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.fed_ok).performClick();
        }
        dialog.findViewById(R.id.merge_ok).performClick();
        // A name that is free starts the merge at once and closes the screen.
        assertTrue(merge.isFinishing());
        // The expected path assumes an mp3 result; the m4a test reads its file directly.
        return new File(merged, name + ".mp3");
    }


    /** RMS level in dB of [from, to] seconds, around hz when hz > 0 (measured by ffmpeg). */
    static double level(File file, double from, double to, int hz) {
        // For example, level(out, 0.5, 2.5, 440) builds
        // atrim=0.5:2.5,bandpass=f=440:width_type=q:w=8,astats=measure_perchannel=none; with hz 0
        // the band-pass is left out and the whole band is measured.
        String filter = "atrim=" + from + ":" + to + (hz > 0 ? ",bandpass=f=" + hz + ":width_type=q:w=8" : "")
                + ",astats=measure_perchannel=none";
        try {
            // The null muxer decodes and filters without writing a file; stderr is merged so the
            // astats report can be read from stdout.
            Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-hide_banner", "-i", file.getPath(),
                    "-af", filter, "-f", "null", "-").redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                // All output is read before waitFor, so a full pipe cannot block ffmpeg.
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
            Matcher m = Pattern.compile("RMS level dB: (\\S+)").matcher(out);
            assertTrue(out.toString(), m.find());
            // With per-channel stats off, the first match is the overall RMS; silence reports -inf
            // and maps to -200 so comparisons still work.
            return m.group(1).equals("-inf") ? -200 : Double.parseDouble(m.group(1));
        } catch (Exception e) {
            // Any failure to run or parse fails the calling test.
            throw new AssertionError(e);
        }
    }
}

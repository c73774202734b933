/*
 * Robolectric tests for mixing two songs into one. Songs are tapped in the song list opened in mix
 * mode, and its start button opens MixActivity, which plays a preview through the static
 * MixActivity.mix_midia1. Starting the mix closes the screen and releases the preview, with the
 * result expected at AudioEditor/Mixed/<name>.mp3. Length, codec and the balance of the two tones
 * are measured with MergeTest.level. Every test uses the same two-song library of a four-second
 * 440 Hz tone and a six-second 880 Hz tone, built in setUp.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.MergeTest.level;
import static com.cynenex.musiceditor.TestDevice.done;
import static com.cynenex.musiceditor.TestDevice.library;
import static com.cynenex.musiceditor.TestDevice.probe;
import static com.cynenex.musiceditor.TestDevice.pump;
import static com.cynenex.musiceditor.TestDevice.seconds;
import static com.cynenex.musiceditor.TestDevice.tone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MixTest {
    /**
     * Its shadow shows whether any activity was started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the mixed files are expected in.
     */
    private File mixed;

    @Before
    public void setUp() {
        StaticVariableClass.origanal_data_main = null;
        // The static preview player is cleared so the checks on it refer to this test's player.
        MixActivity.mix_midia1 = null;
        mixed = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Mixed");
        // The library is built before home() waits for its two songs.
        library(tone("Music/alpha.mp3", 4, 440), tone("Music/beta.mp3", 6, 880));
    }

    @Test
    public void mixHoldsBothSongsAndLastsAsTheLongerOne() {
        MixActivity mix = openMix(pick(home(), "alpha", "beta"));
        assertTrue(MixActivity.mix_midia1.isPlaying());
        File out = done(startMix(mix, "both"));
        assertTrue(probe(out, "stream=codec_name").contains("codec_name=mp3"));
        // By default the mix lasts as long as the longer song, six seconds.
        assertEquals(6, seconds(out), 0.3);
        // From 1 to 3 s both tones are present at levels within 3 dB of each other.
        assertEquals(level(out, 1, 3, 440), level(out, 1, 3, 880), 3);
        // After alpha ends at 4 s, only beta's tone remains, at least 15 dB above 440 Hz.
        assertTrue(level(out, 4.5, 5.5, 880) > level(out, 4.5, 5.5, 440) + 15);
    }

    @Test
    public void shorterChoiceAndSilentSecondSong() {
        MixActivity mix = openMix(pick(home(), "alpha", "beta"));
        // Choosing the shorter duration cuts the mix to alpha's four seconds.
        mix.findViewById(R.id.mix_duration_shorter).performClick();
        ((SeekBar) mix.findViewById(R.id.mix_song2_volume)).setProgress(0);
        File out = done(startMix(mix, "alone"));
        assertEquals(4, seconds(out), 0.3);
        assertTrue(level(out, 1, 3, 440) > level(out, 1, 3, 880) + 15);
    }

    @Test
    public void startNeedsTwoSongsAndLeavingStopsThePreview() {
        ListActivity list = pick(home(), "alpha");
        list.findViewById(R.id.start_mixing).performClick();
        // One picked song only gets a toast, and no screen is started.
        assertEquals(list.getString(R.string.mix_button_toast_alert_when_one_song_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Beta is picked on the same list, making two.
        MixActivity mix = openMix(pick(list, "beta"));
        MediaPlayer preview = MixActivity.mix_midia1;
        assertTrue(preview.isPlaying());
        mix.findViewById(R.id.mix_back).performClick();
        assertTrue(mix.isFinishing());
        assertNull(MixActivity.mix_midia1);
        // Going back finishes the screen, clears the static player and releases the preview,
        // leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    /** Opens the home screen, waits for the library, and opens the Mix list. */
    private static ListActivity home() {
        MainActivity home = TestDevice.home();
        // Waits until the two library songs are loaded, then opens the song list through the mix
        // button.
        pump(() -> StaticVariableClass.origanal_data_main != null
                && StaticVariableClass.origanal_data_main.size() == 2, 30000);
        home.findViewById(R.id.mixing).performClick();
        return TestDevice.next(ListActivity.class);
    }

    /**
     * Clicks each row whose title matches, in the order the titles are given.
     */
    private static ListActivity pick(ListActivity list, String... titles) {
        for (String title : titles) {
            for (int i = 0; i < list.audioAdapter.song_data.size(); i++) {
                if (title.equals(list.audioAdapter.song_data.get(i).getSongTitle())) {
                    list.audioList.performItemClick(list.audioAdapter.getView(i, null, list.audioList), i, i);
                }
            }
        }
        return list;
    }

    private static MixActivity openMix(ListActivity list) {
        list.findViewById(R.id.start_mixing).performClick();
        return TestDevice.next(MixActivity.class);
    }

    /**
     * Starting closes the screen and releases the preview; the returned path is where the mp3 is
     * expected.
     */
    private File startMix(MixActivity mix, String name) {
        ((EditText) mix.findViewById(R.id.mix_output_name)).setText(name);
        mix.findViewById(R.id.mix_start).performClick();
        assertTrue(mix.isFinishing());
        assertNull(MixActivity.mix_midia1);
        return new File(mixed, name + ".mp3");
    }
}

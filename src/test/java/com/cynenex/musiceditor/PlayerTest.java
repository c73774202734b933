/*
 * Runs the app's audio player end to end under Robolectric. Each test makes sine-tone files with
 * the TestDevice helpers, adds them to the fake media library, opens the player from the home
 * screen, then clicks controls while advancing the main looper's clock so the shadow media player
 * moves through the song. Checks read SongService's static player and the static lists in
 * PlayerConstants directly, so every test first resets those statics. Helpers turn play time into
 * looper idling, compare the playing data source and titles, and count queued player tasks by
 * walking the main MessageQueue through reflection.
 */
package com.cynenex.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.AudioplayerList;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The three tone files made by openPlayerOnThreeSongs, kept so tests can compare the playing
     * path and title against them.
     */
    private File alpha, bravo, charlie;

    /** The player's state is static and outlives a test. */
    @Before
    public void freshPlayer() {
        PlayerConstants.SONGS_LIST = new ArrayList<>();
        PlayerConstants.SHUFFLED_SONGS_LIST = new ArrayList<>();
        PlayerConstants.SONG_NUMBER = 0;
        PlayerConstants.SONG_PAUSED = true;
        PlayerConstants.PLAYER_SHUFFLE_Flag = false;
        PlayerConstants.repeatcount = 0;
        PlayerConstants.SONG_CHANGE_HANDLER = null;
        // With the player cleared, the pump in openPlayerOnThreeSongs and open waits for the
        // player this test starts, not one left over from an earlier test.
        SongService.mp = null;
        AudioPlayerActivity.context = null;
        AudioplayerList.context = null;
    }

    /**
     * The songs last 3, 4 and 5 seconds and go into the library as Charlie, Alpha, Bravo; the
     * tests still expect Alpha first and Next to go Alpha, Bravo, Charlie. The lengths matter to
     * the repeat checks.
     */
    private AudioPlayerActivity openPlayerOnThreeSongs() {
        alpha = TestDevice.tone("Music/Alpha.mp3", 3, 440);
        bravo = TestDevice.tone("Music/Bravo.mp3", 4, 550);
        charlie = TestDevice.tone("Music/Charlie.mp3", 5, 660);
        TestDevice.library(charlie, alpha, bravo);
        MainActivity home = TestDevice.home();
        home.findViewById(R.id.player_button1).performClick();
        AudioPlayerActivity player = TestDevice.next(AudioPlayerActivity.class);
        // The service is built by the pump's system emulation, so this waits up to 10 s until its
        // player exists and plays.
        TestDevice.pump(() -> SongService.mp != null && SongService.mp.isPlaying(), 10000);
        return player;
    }

    @Test
    public void playerButtonPlaysFirstSongAndPauseResumeAndSeekWork() {
        AudioPlayerActivity player = openPlayerOnThreeSongs();
        assertPlaying(alpha, player);
        // Idles the looper for 2.5 s of the 3-second Alpha, which then shows a length of 00:03.
        play(2500);
        assertEquals("00:01", text(player, R.id.textBufferDuration));
        assertEquals("00:03", text(player, R.id.textDuration));

        player.findViewById(R.id.btnPause).performClick();
        assertFalse(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.btnPause).getVisibility());
        // The position read after the pause must not move during the next second of looper time.
        int pausedAt = SongService.mp.getCurrentPosition();
        play(1000);
        assertEquals(pausedAt, SongService.mp.getCurrentPosition());

        player.findViewById(R.id.btnPlay).performClick();
        assertTrue(SongService.mp.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.btnPause).getVisibility());

        SeekBar seekBar = player.findViewById(R.id.progressBar);
        seekBar.setProgress(80);
        // setProgress alone does not fire onStopTrackingTouch, which a real drag would, so the
        // listener is called directly to make the seek happen.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        TestDevice.idle();
        // The test expects progress 80 to mean 80% of the length: for Alpha's 3000 ms that is 2400
        // ms, within 100 ms.
        assertEquals(SongService.mp.getDuration() * 0.8, SongService.mp.getCurrentPosition(), 100);
    }

    @Test
    public void nextPreviousWrapAndRepeatAndShuffleChooseTheNextSong() {
        AudioPlayerActivity player = openPlayerOnThreeSongs();
        player.findViewById(R.id.btnNext).performClick();
        TestDevice.idle();
        assertPlaying(bravo, player);
        // From Bravo, two Nexts reach Charlie and then wrap to Alpha; the Previous that follows
        // wraps back from Alpha to Charlie.
        player.findViewById(R.id.btnNext).performClick();
        player.findViewById(R.id.btnNext).performClick();
        TestDevice.idle();
        assertPlaying(alpha, player);
        player.findViewById(R.id.btnPrevious).performClick();
        TestDevice.idle();
        assertPlaying(charlie, player);

        // repeat one: the end of Charlie starts Charlie again
        player.findViewById(R.id.repeatBtn).performClick();
        // 5.5 s of looper time runs past the end of the 5-second Charlie, and with repeat one it
        // restarts, so its position is under one second.
        play(5500);
        assertPlaying(charlie, player);
        assertTrue(SongService.mp.getCurrentPosition() < 1000);

        // repeat list: the end of the last song goes on to the first
        player.findViewById(R.id.repeatBtn).performClick();
        // Charlie started under a second ago, so 5 more seconds pass its end and the list repeat
        // moves on to Alpha.
        play(5000);
        assertPlaying(alpha, player);

        // shuffle: Next follows the shuffled order, here Alpha, Charlie, Bravo
        player.findViewById(R.id.shuffleBtn).performClick();
        // The shuffled order is random, so the button is clicked twice again, up to 50 times,
        // until Charlie follows Alpha in SHUFFLED_SONGS_LIST; reshuffling must leave Alpha
        // playing.
        for (int i = 0; i < 50 && !nextInShuffle(alpha).equals(charlie.getAbsolutePath()); i++) {
            player.findViewById(R.id.shuffleBtn).performClick();
            player.findViewById(R.id.shuffleBtn).performClick();
        }
        assertPlaying(alpha, player);
        player.findViewById(R.id.btnNext).performClick();
        TestDevice.idle();
        assertPlaying(charlie, player);
        player.findViewById(R.id.btnNext).performClick();
        TestDevice.idle();
        assertPlaying(bravo, player);
    }

    @Test
    public void listScreenFindsSongsByTheStartOfTheirTitleAndPlaysATappedOne() {
        // Bee is added before the three songs, so the list has four rows.
        TestDevice.library(TestDevice.tone("Music/Bee.mp3", 1, 330));
        AudioPlayerActivity player = openPlayerOnThreeSongs();
        player.findViewById(R.id.listbtn).performClick();
        AudioplayerList list = TestDevice.next(AudioplayerList.class);
        ListView songs = list.findViewById(R.id.listViewMusic);
        assertEquals(4, songs.getAdapter().getCount());

        list.findViewById(R.id.player_searching_button).performClick();
        EditText search = list.findViewById(R.id.player_list_edittext);
        // "ravo" lies inside "Bravo" but not at its start, so the list must go empty.
        search.setText("ravo");
        TestDevice.pump(() -> songs.getAdapter().getCount() == 0, 10000);
        // the album is the folder, "Music": Bee, a title shorter than the query, is found too
        search.setText("Musi");
        TestDevice.pump(() -> songs.getAdapter().getCount() > 0, 10000);
        assertEquals(4, songs.getAdapter().getCount());
        // "R" typed while the search for "b" (Bee, Bravo) runs is searched for once it ends
        search.setText("b");
        // Runs only one main-looper task, so the search for "b" has started but not finished when
        // "R" makes the query "bR"; the single remaining row, Bravo, also shows the match ignores
        // case.
        shadowOf(Looper.getMainLooper()).runOneTask();
        search.append("R");
        TestDevice.pump(() -> songs.getAdapter().getCount() == 1, 10000);
        assertEquals("Bravo", songs.getAdapter().getItem(0).toString());

        // The player screen is still alive, so tapping a row must update both its titles and the
        // list's own now-playing line.
        songs.performItemClick(null, 0, 0);
        TestDevice.idle();
        assertPlaying(bravo, player);
        assertEquals("Bravo", text(list, R.id.textNowPlaying));
    }

    @Test
    public void progressUpdatersRunOnlyWhileTheirScreenIsShown() throws Exception {
        TestDevice.library(TestDevice.tone("Music/Alpha.mp3", 3, 440));
        TestDevice.home().findViewById(R.id.player_button1).performClick();
        // The player button's start intent is built here; its list button then starts the list
        // screen, built first in the loop below.
        ActivityController<AudioPlayerActivity> player = open(AudioPlayerActivity.class);
        player.get().findViewById(R.id.listbtn).performClick();
        // For each screen, resuming must add exactly one player task to the main queue and pausing
        // must remove it again.
        for (ActivityController<?> screen : new ActivityController<?>[]{open(AudioplayerList.class), player}) {
            screen.pause();
            int queued = queued();
            screen.resume();
            assertEquals(queued + 1, queued());
            screen.pause();
            assertEquals(queued, queued());
        }
    }

    @Test
    @Config(shadows = CoverRetriever.class)
    public void listRowsShowTheirOwnCoverAndFollowNewData() throws Exception {
        // Art sits in "AudioEditor/MetadataChanged" and gets an 8x8 red PNG cover through
        // CoverRetriever; Bare gets no cover entry, so its embedded picture is null.
        File art = TestDevice.tone("AudioEditor/MetadataChanged/Art.mp3", 2, 440);
        File cover = new File(art.getParent(), "cover.png");
        TestDevice.ffmpeg("-f", "lavfi", "-i", "color=red:s=8x8", "-frames:v", "1", cover.getPath());
        CoverRetriever.covers.put(art.getPath(), Files.readAllBytes(cover.toPath()));
        TestDevice.library(art, TestDevice.tone("AudioEditor/MetadataChanged/Bare.mp3", 2, 550));
        TestDevice.home().findViewById(R.id.player_button1).performClick();
        open(AudioPlayerActivity.class).get().findViewById(R.id.listbtn).performClick();
        AudioplayerList list = open(AudioplayerList.class).get();
        ListView songs = list.findViewById(R.id.listViewMusic);
        // Row 0 shows Art, whose cover bytes must decode to a bitmap.
        ImageView row = songs.getChildAt(0).findViewById(R.id.player_list_albume);
        assertTrue(row.getDrawable() instanceof BitmapDrawable);
        // the row that showed Art's cover now shows Bare, which has none
        list.findViewById(R.id.player_searching_button).performClick();
        ((EditText) list.findViewById(R.id.player_list_edittext)).setText("Ba");
        TestDevice.pump(() -> songs.getAdapter().getCount() == 1, 10000);
        // After the "Ba" search the reused row 0 now holds Bare, so a drawable left over from Art
        // would fail the null check.
        assertEquals("Bare", ((TextView) songs.getChildAt(0).findViewById(R.id.textViewSongName)).getText().toString());
        assertNull(((ImageView) songs.getChildAt(0).findViewById(R.id.player_list_albume)).getDrawable());

        // Replacing the adapter's data with an empty list must empty the shown list once the
        // looper runs.
        AudioplayerList.customAdapter.updateData(new ArrayList<>());
        TestDevice.idle();
        assertEquals(0, songs.getAdapter().getCount());
    }

    /** The device's retriever, which also finds the embedded pictures put in covers. */
    @Implements(MediaMetadataRetriever.class)
    public static class CoverRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Covers by file path; static, so every retriever instance the app creates finds them.
         */
        static final Map<String, byte[]> covers = new HashMap<>();
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            // Remembers the path for getEmbeddedPicture, then lets the base shadow keep its
            // duration and other metadata lookups.
            this.path = path;
            super.setDataSource(path);
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            // Null for any path with no cover registered.
            return covers.get(path);
        }
    }

    /** Builds the started screen, as the system would, and waits until the song plays. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // Idles first so the click's startActivity has been recorded; the built activity gets that
        // intent's extras and is created, started and resumed.
        TestDevice.idle();
        ActivityController<T> screen = Robolectric.buildActivity(cls,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        TestDevice.pump(() -> SongService.mp != null && SongService.mp.isPlaying(), 10000);
        return screen;
    }

    /** The player screens' own tasks waiting on the main looper. */
    private static int queued() throws Exception {
        // Walks the queue's private linked list of messages; only callbacks whose class name
        // contains ".player." count, so other looper work is ignored.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            n += m.getCallback() != null && m.getCallback().getClass().getName().contains(".player.") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void playerButtonWithoutSongsShowsTheMessage() {
        // freshPlayer left the song list empty and no library rows were added.
        MainActivity home = TestDevice.home();
        home.findViewById(R.id.player_button1).performClick();
        assertEquals(home.getString(R.string.msg_when_no_Audio), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Returns the path after the song in the shuffled list, wrapping at the end: for Bravo,
     * Charlie, Alpha, Alpha sits at index 2 and (2 + 1) % 3 = 0 gives Bravo. Returns "" when the
     * song is absent.
     */
    private static String nextInShuffle(File song) {
        ArrayList<MediaItem> shuffled = PlayerConstants.SHUFFLED_SONGS_LIST;
        for (int i = 0; i < shuffled.size(); i++) {
            if (shuffled.get(i).getPath().equals(song.getAbsolutePath())) {
                return shuffled.get((i + 1) % shuffled.size()).getPath();
            }
        }
        return "";
    }

    private static void play(long ms) {
        // Advances the paused main looper's clock and runs the tasks due in that span; the shadow
        // player's position follows this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertPlaying(File song, AudioPlayerActivity player) {
        // MediaStoreProvider.add registered each file under this same data source form, so the
        // path compares equal.
        assertEquals("playing " + song.getName(), DataSource.toDataSource(song.getAbsolutePath()),
                shadowOf(SongService.mp).getDataSource());
        assertTrue(SongService.mp.isPlaying());
        // The library title is the file name without its extension, e.g. "Alpha.mp3" gives
        // "Alpha".
        String title = song.getName().replace(".mp3", "");
        assertEquals(title, text(player, R.id.textNowPlaying));
        assertEquals(title, text(player, R.id.nowPlaying));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

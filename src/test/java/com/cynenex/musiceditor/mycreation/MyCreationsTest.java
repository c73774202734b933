/*
 * Checks the My Creations gallery from start to finish on a Robolectric device. Two tones are put
 * in the library, and a trim job run through servicestart saves a part of one of them. The
 * gallery, opened from the home screen, must list that file on the Trim page and show an empty
 * notice on the Merged page and on the TagEditor page. Clicking the file's row must start
 * SongService and open the player on that file.
 */
package com.cynenex.musiceditor.mycreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cynenex.musiceditor.MainActivity;
import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.TestDevice;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;
import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.PlayerConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationsTest {
    @Test
    public void aMadeFileShowsInItsTabAndPlays_anEmptyTabSaysSo() {
        File song = TestDevice.tone("Music/song.mp3", 4, 660);
        TestDevice.library(TestDevice.tone("Music/other.mp3", 1, 440), song);
        MainActivity home = TestDevice.home();
        // A trim job saves a part as the default ringtone, which is no longer music in the library.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // This static field is set before startService so that the trim job started next can read
        // it.
        RingdroidEditActivity.song_type = "Default Ringtone";
        home.startService(new Intent(home, servicestart.class).putExtra("flag", "trim")
                .putExtra("audioUrl", song.getPath()).putExtra("song_name", "ringtone part")
                .putExtra("startTime", "1000").putExtra("endTime", "3000"));
        // The expected path is the song_name extra plus .mp3, inside AudioEditor/Trimmed under
        // external storage.
        File made = TestDevice.done(new File(Environment.getExternalStorageDirectory(), "AudioEditor/Trimmed/ringtone part.mp3"));
        home.findViewById(R.id.my_gallery).performClick();
        SwapMainActivity gallery = TestDevice.next(SwapMainActivity.class);
        TestDevice.idle();

        ListView trimmed = (ListView) page(gallery, Trim.class).findViewById(R.id.mc_list);
        // Exactly one row is expected even though the library holds two songs, because this page
        // lists only the trimmed output, and each adapter item is a plain file name.
        assertEquals(1, trimmed.getAdapter().getCount());
        assertEquals("ringtone part.mp3", trimmed.getAdapter().getItem(0));
        TextView merged = (TextView) page(gallery, Merged.class).findViewById(R.id.mc_empty);
        assertEquals(View.VISIBLE, merged.getVisibility());
        assertEquals("No files in Merged yet", merged.getText().toString());

        // Clearing the list drops the trim service started above, so the next started service read
        // below is the one that the row click starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        trimmed.performItemClick(null, 0, 0);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SongService.class.getName(), service.getComponent().getClassName());
        // Robolectric does not run started services by itself, so the test builds SongService from
        // the captured intent and drives create and startCommand (flags 0, startId 1) by hand.
        Robolectric.buildService(SongService.class, service).create().startCommand(0, 1);
        TestDevice.next(AudioPlayerActivity.class);
        // The file now playing, found by SONG_NUMBER in the shared SONGS_LIST, must be the trimmed
        // file.
        assertEquals(made.getAbsolutePath(), PlayerConstants.SONGS_LIST.get(PlayerConstants.SONG_NUMBER).getPath());
        assertTrue(SongService.mp.isPlaying());

        ((ViewGroup) gallery.findViewById(R.id.mc_tabs)).getChildAt(4).performClick();
        // The tab click must settle before page() looks for the page, because page() only finds
        // fragments that have already been added.
        TestDevice.idle();
        assertEquals("No files in MetadataChanged yet",
                ((TextView) page(gallery, TagEditor.class).findViewById(R.id.mc_empty)).getText().toString());
    }

    /**
     * This helper returns the view of the first fragment of the given class in the gallery's
     * fragment manager. Null entries are skipped, because isInstance(null) is false. If no
     * fragment matches, it fails with the class name rather than letting a later call on a null
     * view fail.
     */
    private static View page(SwapMainActivity gallery, Class<? extends Fragment> cls) {
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " page not shown");
    }
}

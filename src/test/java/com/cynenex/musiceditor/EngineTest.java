/*
 * Robolectric tests that start the job service directly with intents and follow the job through
 * its progress screen. The screen is found through the static progressShowActivity.context.
 * runUntilClosed polls it, recording the progress bar's value each round, until the screen is
 * finishing and the service has stopped itself. The tests then check the written file, the shared
 * song list, the default ringtone, and whether an ffmpeg child process is left behind after a
 * cancel or a failed run. Setup clears the static screen reference and grants WRITE_SETTINGS
 * before each test.
 */
package com.cynenex.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;

import com.cynenex.musiceditor.ffmpeg.progressShowActivity;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The job engine: servicestart, a worker, the success flag and the progress screen. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * The home screen whose context starts the services.
     */
    private MainActivity home;
    /**
     * Progress values in the order they were sampled, for the rising-percent check.
     */
    private final List<Integer> percents = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared so polling waits for this test's progress screen and not one left over from an
        // earlier test.
        progressShowActivity.context = null;
        home = TestDevice.home();
        // Needed so the finished file can be written into the ringtone setting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
    }

    @Test
    public void finishedJobIsSavedListedSetAsRingtoneAndClosed() {
        // A 300-second tone gives ffmpeg enough work that polling sees percents between 0 and 100.
        File song = TestDevice.tone("Music/song.wav", 300, 440);
        TestDevice.library(song);
        // This type makes the finished file the default ringtone, which is checked below.
        RingdroidEditActivity.song_type = "Default Ringtone";
        home.startService(new Intent(home, servicestart.class).putExtra("flag", "convertformate")
                .putExtra("audiopath", song.getPath()).putExtra("title", "ring").putExtra("formate", "mp3"));
        runUntilClosed();

        File out = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Format Conversion/ring.mp3");
        assertEquals(300, TestDevice.seconds(out), 0.5);
        // The percent rises while ffmpeg works and ends at 100.
        boolean between = false;
        // Each sample must be at least the one before it; between notes any sample strictly inside
        // 0 to 100.
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.get(i) >= percents.get(i - 1));
            between |= percents.get(i) > 0 && percents.get(i) < 100;
        }
        assertTrue(between);
        assertEquals(100, (int) percents.get(percents.size() - 1));
        boolean listed = false;
        // The finished file must be added to the shared song list.
        for (Track track : StaticVariableClass.origanal_data_main) {
            listed |= out.getPath().equals(track.getSongPath());
        }
        assertTrue(listed);
        // The ringtone setting holds a content URI; its _data column must be the output path.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(home, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = home.getContentResolver().query(ringtone, new String[]{"_data"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(out.getPath(), row.getString(0));
        }
        // The success toast names the saved file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(out.getPath()));
        assertTrue(serviceStopped(servicestart.class));
        // the worker's pid was never found: pid 0, the caller's own process group, is not killed
        assertFalse(ShadowProcess.wasKilled(0));
    }

    @Test
    public void cancelStopsTheJobAndLeavesNoOutput() {
        // About 15 s of encoding: far longer than the cancel takes.
        File song = TestDevice.tone("Music/long.wav", 1200, 440);
        TestDevice.library(song);
        home.startService(new Intent(home, servicestart.class).putExtra("flag", "convertformate")
                .putExtra("audiopath", song.getPath()).putExtra("title", "long").putExtra("formate", "ogg"));
        // The cancel button exists only once the progress screen is up.
        TestDevice.pump(() -> progressShowActivity.context != null, 30000);
        ((Activity) progressShowActivity.context).findViewById(R.id.progress_cancel).performClick();
        runUntilClosed();
        File out = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Format Conversion/long.ogg");
        // Waits for three conditions: the partial output removed, the job ended, and no ffmpeg
        // child of this JVM still running.
        TestDevice.pump(() -> !out.exists() && TestDevice.jobEnded()
                && ProcessHandle.current().descendants().noneMatch(p -> p.info().command().orElse("").endsWith("ffmpeg")), 3000);
        // A cancelled output must not be listed.
        for (Track track : StaticVariableClass.origanal_data_main) {
            assertFalse(out.getPath().equals(track.getSongPath()));
        }
        assertFalse(ShadowProcess.wasKilled(0));
    }

    @Test
    public void failedFfmpegRunEndsTheJobLikeCancel() throws Exception {
        // Plain text saved under an mp3 name, so ffmpeg cannot decode it.
        File notAudio = new File(Environment.getExternalStorageDirectory(), "Music/notes.mp3");
        notAudio.getParentFile().mkdirs();
        java.nio.file.Files.write(notAudio.toPath(), "not audio".getBytes());
        // A trim job of 0 to 2000 on that file; it has to end through the failure path.
        home.startService(new Intent(home, servicestart.class).putExtra("flag", "trim")
                .putExtra("audioUrl", notAudio.getPath()).putExtra("song_name", "bad")
                .putExtra("startTime", "0").putExtra("endTime", "2000"));
        runUntilClosed();
        // The failed run leaves no trimmed file, and the service still stops itself.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "AudioEditor/Trimmed/bad.mp3").exists());
        assertTrue(serviceStopped(servicestart.class));
    }

    /** Runs the job until the progress screen has closed, noting the percents it showed. */
    private void runUntilClosed() {
        TestDevice.pump(() -> {
            Activity screen = (Activity) progressShowActivity.context;
            // Until the screen is up, a round records nothing and keeps polling.
            if (screen == null) {
                return false;
            }
            percents.add(((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());
            // The job is over only when the screen is finishing and the service has stopped
            // itself.
            return screen.isFinishing() && serviceStopped(servicestart.class);
        }, 120000);
    }

    /**
     * Looks for the first started service of the given class; true only if it called stopSelf, and
     * false if none was started.
     */
    private static boolean serviceStopped(Class<? extends Service> cls) {
        for (Service service : TestDevice.services) {
            if (cls.isInstance(service)) {
                return shadowOf(service).isStoppedBySelf();
            }
        }
        return false;
    }
}

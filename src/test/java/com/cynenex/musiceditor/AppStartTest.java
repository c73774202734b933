/*
 * Robolectric tests that drive the start screens and the home screen on a simulated device, with
 * TestDevice helpers. They expect both splash screens to open MainActivity after their timers, and
 * home to show its tiles and a three-item popup menu. They also expect back on home to start
 * CheckRecentRun, whose checkDay gives one reminder per day until home opens again. Home should
 * ask for storage when only phone state is granted. A recorder result should be moved into
 * AudioEditor/Recordings, or left in place when that path is blocked by a file.
 */
package com.cynenex.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void splashShowsTitleThenHomeScreenWithTilesAndMenu() {
        TestDevice.grantPermissions();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(shows(splash.getWindow().getDecorView(), "Music Editor"));
        // An interrupted permission dialog delivers no results.
        splash.onRequestPermissionsResult(200, new String[0], new int[0]);
        // idleFor advances the main looper's clock six seconds and runs the delayed posts that
        // fall due. The splash is expected to be finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(splash.isFinishing());

        MainActivity home = TestDevice.next(MainActivity.class);
        for (int tile : new int[]{R.id.trim, R.id.mearge, R.id.mixing, R.id.metadata,
                R.id.without_rec_convert_formate, R.id.without_rec_videoToMp3, R.id.videotomp3_my_creation}) {
            assertTrue(home.findViewById(tile).isShown());
        }
        // The more button is expected to open a popup menu. ShadowPopupMenu keeps the latest one
        // shown.
        home.findViewById(R.id.more_menu).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("Share app", menu.findItem(R.id.shareapp).getTitle().toString());
        assertEquals("Rate us", menu.findItem(R.id.rateus).getTitle().toString());
        assertEquals("More apps", menu.findItem(R.id.moreapps).getTitle().toString());
    }

    @Test
    public void splashScreenAnimatesThenOpensHome() {
        TestDevice.grantPermissions();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only the end of the rotation, after the blink, finishes the screen and opens home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(splash.isFinishing());
        TestDevice.next(MainActivity.class);
    }

    @Test
    public void backOnHomeStartsCheckRecentRunWhichRemindsOnceADayUntilTheAppOpens() {
        MainActivity home = TestDevice.home();
        home.onBackPressed();
        // getNextStartedService returns the earliest service intent not yet consumed that was
        // started through the application.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckRecentRun.class.getName(), started.getComponent().getClassName());
        assertTrue(Settings.getSettings(home).getEnable());

        // create() then startCommand(0, 1) runs the service's onCreate and onStartCommand with
        // flags 0 and startId 1.
        CheckRecentRun service = Robolectric.buildService(CheckRecentRun.class, started).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // The expected sequence is no reminder at the start, one exactly a day later, and none a
        // second after that, leaving a day count of 1.
        assertFalse(service.checkDay(now));
        assertTrue(service.checkDay(now + DAY));
        assertFalse(service.checkDay(now + DAY + 1000));
        assertEquals(1, Settings.getSettings(home).getDayCount());
        // The reminder is looked up by its id, and tapping it must open SplashActivity.
        Notification reminder = shadowOf(notifications).getNotification(CheckRecentRun.NOTIFICATION_ID);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());

        // Opening home again is expected to reset the day count to 0, so even two days on checkDay
        // reports false.
        TestDevice.home();
        assertEquals(0, Settings.getSettings(home).getDayCount());
        assertFalse(service.checkDay(now + 2 * DAY));
    }

    @Test
    public void homeWithOnlyPhoneStateAsksForStorageAndBackStillLeaves() {
        // Only phone state is granted here, so storage permission is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Back is expected to start CheckRecentRun even while storage is still ungranted.
        home.onBackPressed();
        assertEquals(CheckRecentRun.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void recordingFromRecorderMovesIntoRecordings() throws Exception {
        MainActivity home = TestDevice.home();
        File recording = TestDevice.tone("Recorder/voice.m4a", 1, 300);
        // A Recordings that is not a folder makes the copy fail: the recording stays, unreported as saved.
        File blocked = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Recordings");
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        home.findViewById(R.id.recording).performClick();
        Intent recorder = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.getAction());
        // receiveResult delivers an OK result to the activity as if the recorder had returned this
        // file's URI.
        shadowOf(home).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recording)));
        assertTrue(recording.exists());
        // A null latest toast means no toast was shown for the failed attempt.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Deleting the blocking file lets the second attempt create the Recordings folder.
        assertTrue(blocked.delete());
        home.findViewById(R.id.recording).performClick();
        recorder = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(recorder, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recording)));
        // After the second attempt, Recordings holds exactly one .m4a file and the source file is
        // gone.
        File[] moved = new File(Environment.getExternalStorageDirectory(), "AudioEditor/Recordings").listFiles();
        assertNotNull(moved);
        assertEquals(1, moved.length);
        assertTrue(moved[0].getName().endsWith(".m4a"));
        assertFalse(recording.exists());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string.
     * contentEquals compares characters, so styled text still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

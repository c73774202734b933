/*
 * Drives the video-to-audio flow under Robolectric. setUp writes two generated videos into
 * separate folders and adds them to the media library. Tests go from a home tile through the
 * gallery's folder and video lists to the converter, set a time range with the accurate-time
 * dialog, and fill the convert dialog's name, codec and quality spinners. Output lands in
 * AudioEditor/VideoToAudio and is checked through the probe's key=value lines for codec, bit rate,
 * duration and packet sizes, and through the media store for the alarm flag. The converter reports
 * the source's audio codec through a static field in VideoAudioCodecBroadcast.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.TestDevice.done;
import static com.cynenex.musiceditor.TestDevice.library;
import static com.cynenex.musiceditor.TestDevice.probe;
import static com.cynenex.musiceditor.TestDevice.pump;
import static com.cynenex.musiceditor.TestDevice.seconds;
import static com.cynenex.musiceditor.TestDevice.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.cynenex.musiceditor.ffmpeg.VideoAudioCodecBroadcast;
import com.cynenex.musiceditor.megallery.Ig_GalleryActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoToMp3Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private File out;
    private File beach, party;

    @Before
    public void setUp() {
        // Cleared so the codec assertion sees this test's probe result and not one left by an
        // earlier test.
        VideoAudioCodecBroadcast.audio_codec_inside_video = null;
        out = new File(Environment.getExternalStorageDirectory(), "AudioEditor/VideoToAudio");
        // A 7.5 s and a 6 s video in the Trips and Camera folders; those folder names are what the
        // gallery lists.
        beach = video("Movies/Trips/beach.mp4", 7.5);
        party = video("DCIM/Camera/party.mp4", 6);
        library(beach, party);
    }

    /**
     * Checks the folder list, switches the spinner to all videos, then converts seconds 1 to 4 of
     * beach into a 3 s 128 kbit/s mp3 flagged as an alarm.
     */
    @Test
    public void galleryShowsFoldersAndVideosAndTheRangeBecomesA128kCbrMp3() {
        Ig_GalleryActivityNew gallery = openGallery();
        assertEquals(new HashSet<>(Arrays.asList("Trips", "Camera")), new HashSet<>(rows(gallery, R.id.ig_bucket_name)));

        Spinner spinner = gallery.gallerySpinner;
        // Picks the spinner entry by the same string the gallery keeps in Spinnervalue, so the
        // index follows its own list.
        spinner.setSelection(gallery.Spinnervalue.indexOf(gallery.getString(R.string.ig_VideogalleryString)));
        assertEquals(new HashSet<>(Arrays.asList("beach.mp4", "party.mp4")), new HashSet<>(rows(gallery, R.id.ig_video_name)));

        VideoToMp3Activity converter = tap(gallery, "beach.mp4");
        assertEquals(beach.getAbsolutePath(), converter.getIntent().getStringExtra("videouri"));
        assertEquals("aac", VideoAudioCodecBroadcast.audio_codec_inside_video);

        range(converter, 1, 4);
        Dialog dialog = convertDialog(converter);
        // For an aac source the codec spinner offers exactly two choices: a stream copy into m4a,
        // or an mp3 encode.
        assertEquals(Arrays.asList(" Copy  (m4a)", "mp3"), items((Spinner) dialog.findViewById(R.id.spinner1)));
        select((Spinner) dialog.findViewById(R.id.select_type), converter.getString(R.string.defoult_alarm_text));
        convert(dialog, "beach part", "mp3", "128k(cbr)");
        // Starting the conversion finishes the gallery left underneath the converter.
        assertTrue(gallery.isFinishing());

        File mp3 = done(new File(out, "beach part.mp3"));
        String stream = probe(mp3, "stream=codec_name,bit_rate");
        // A bit_rate of 128000 confirms the 128k(cbr) choice; the full stream text is the failure
        // message.
        assertTrue(stream, stream.contains("codec_name=mp3") && stream.contains("bit_rate=128000"));
        assertEquals(3, seconds(mp3), 0.2);
        assertTrue(isAlarm(mp3));

        // Back on the folder list leaves the gallery.
        gallery = openGallery();
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    /**
     * Copy mode must keep the source's audio packets unchanged, so the copied packet sizes must
     * appear as one unbroken run inside the source's list.
     */
    @Test
    public void copyKeepsTheVideosAacPackets() {
        VideoToMp3Activity converter = openConverter("party.mp4");
        range(converter, 1, 4);
        // An API 18 phone without SECONDARY_STORAGE: its primary storage has room.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 18 only while the dialog is built and restored in finally, so later
        // code and tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        Dialog dialog;
        try {
            dialog = convertDialog(converter);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The latest dialog must be the convert form, with its file-name field, and not some other
        // dialog.
        assertNotNull(dialog.findViewById(R.id.cf_filename));
        convert(dialog, "party copy", " Copy  (m4a)", "128k(cbr)");

        File m4a = done(new File(out, "party copy.m4a"));
        List<String> copied = audioPacketSizes(m4a);
        assertTrue(probe(m4a, "stream=codec_name").contains("codec_name=aac"));
        assertEquals(3, seconds(m4a), 0.2);
        // An empty list would match at index 0 in indexOfSubList, so requiring over 50 packets
        // keeps the run check meaningful.
        assertTrue(copied.size() > 50);
        assertNotEquals(-1, Collections.indexOfSubList(audioPacketSizes(party), copied));

        // An avi (mpeg4 video keyed only at its start, mp3 audio): the copy starts at 3 s, not at the keyframe.
        File hike = new File(beach.getParentFile(), "hike.avi");
        // -shortest ends both 8 s inputs together, and the sine audio is encoded as mp3, so the
        // copy option offered for this file is the mp3 one.
        TestDevice.ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=8", "-f", "lavfi", "-i", "sine=duration=8",
                "-c:v", "mpeg4", "-g", "1000", "-c:a", "libmp3lame", "-shortest", hike.getPath());
        library(hike);
        converter = openConverter("hike.avi");
        range(converter, 3, 7);
        convert(convertDialog(converter), "hike copy", " Copy  (mp3)", "128k(cbr)");
        // Seconds 3 to 7 give 4 s.
        assertEquals(4, seconds(done(new File(out, "hike copy.mp3"))), 0.2);
    }

    /**
     * Refuses a reversed range, keeps the range across a fresh preview preparation, and asks
     * before overwriting an existing output name.
     */
    @Test
    public void startAfterEndIsRefusedAndATakenNameAsksBeforeOverwriting() throws Exception {
        VideoToMp3Activity converter = openConverter("beach.mp4");
        Dialog times = fillRange(converter, 5, 2);
        // 5 after 2 is refused with a toast, and the time dialog stays open until it is cancelled.
        assertEquals(converter.getString(R.string.start_greater_end_time), ShadowToast.getTextOfLatestToast());
        assertTrue(times.isShowing());
        times.findViewById(R.id.btnCancel).performClick();
        range(converter, 1, 4);
        // 7 s is within 950 ms of the 7.5 s video's end, so it stands for the end.
        range(converter, 2, 7);
        // Leaving the screen and coming back prepares the preview again; the range stays.
        prepare(converter);

        // Both names are created as empty files beforehand so each save meets an existing file.
        out.mkdirs();
        File taken = new File(out, "taken.mp3");
        assertTrue(taken.createNewFile());
        assertTrue(new File(out, "kept.m4a").createNewFile());
        Dialog dialog = convertDialog(converter);
        select((Spinner) dialog.findViewById(R.id.select_type), converter.getString(R.string.defoult_alarm_text));
        convert(dialog, "kept", " Copy  (m4a)", "128k(cbr)");
        // Cancelling the question about kept.m4a leaves the convert dialog open for another
        // attempt.
        asks(dialog).findViewById(R.id.cf_cancel).performClick();
        convert(dialog, "taken", "mp3", "128k(cbr)");
        // Confirming lets the alarm-flagged mp3 replace the empty taken.mp3.
        asks(dialog).findViewById(R.id.cf_ok).performClick();

        done(taken);
        // Seconds 2 to the 7.5 s end give 5.5 s.
        assertEquals(5.5, seconds(taken), 0.2);
        assertTrue(isAlarm(taken));
    }

    @Test
    @Config(shadows = ScanCall.class)
    public void aClipRecordedWhileTheGalleryWasRebuiltGoesToTheConverter() {
        Ig_GalleryActivityNew gallery = openGallery();
        // The camera button starts a video-capture intent whose EXTRA_OUTPUT is a file uri.
        gallery.findViewById(R.id.cameraBtn).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The system ends the gallery while the camera is open and rebuilds it from its saved state.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(gallery, state);
        // The new gallery is set up from the saved bundle, so the capture's output path must be
        // kept in its saved state.
        gallery = Robolectric.buildActivity(Ig_GalleryActivityNew.class, gallery.getIntent()).setup(state).get();

        String clip = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        // A 2 s video is written at the camera's output path, made relative to external storage as
        // video() takes it.
        library(video(clip.substring(Environment.getExternalStorageDirectory().getPath().length() + 1), 2));
        // RESULT_OK is delivered to the rebuilt gallery, which must then start the converter on
        // that path.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
        TestDevice.idle();
        assertEquals(clip, shadowOf(app).getNextStartedActivity().getStringExtra("videouri"));
    }

    /** The media provider's scan call, which a camera intent's file uri goes through; it answers with that uri. */
    @Implements(MediaStore.class)
    public static class ScanCall {
        /**
         * Replaces the static MediaStore method only in tests configured with this shadow.
         */
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** Home screen, Video to MP3 tile (the one shown). */
    private static Ig_GalleryActivityNew openGallery() {
        MainActivity home = TestDevice.home();
        View tile = home.findViewById(R.id.without_rec_videoToMp3).isShown()
                ? home.findViewById(R.id.without_rec_videoToMp3) : home.findViewById(R.id.videotomp3);
        tile.performClick();
        return TestDevice.next(Ig_GalleryActivityNew.class);
    }

    /** From home through the gallery's folder list to the converter of the named video. */
    private VideoToMp3Activity openConverter(String name) {
        Ig_GalleryActivityNew gallery = openGallery();
        // Folder chosen by name: party is in Camera, and every other video used here is in Trips.
        tapRow(gallery, R.id.ig_bucket_name, name.equals("party.mp4") ? "Camera" : "Trips");
        return tap(gallery, name);
    }

    /** Taps the video in the gallery grid; the converter opens and its codec probe answers. */
    private VideoToMp3Activity tap(Ig_GalleryActivityNew gallery, String name) {
        tapRow(gallery, R.id.ig_video_name, name);
        VideoToMp3Activity converter = TestDevice.next(VideoToMp3Activity.class);
        // Waits up to 30 s for the progress dialog to close after the converter's codec probe.
        pump(() -> !StaticVariableClass.progressDialog.isShowing(), 30000);
        prepare(converter);
        return converter;
    }

    /** The system prepares the preview and tells the screen, as again when the user comes back to it. */
    private static void prepare(VideoToMp3Activity converter) {
        VideoView view = (VideoView) converter.findViewById(R.id.video_view);
        // A real MediaPlayer is prepared on the video's path and handed to the listener the view
        // registered; any failure fails the test.
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(converter.getIntent().getStringExtra("videouri"));
            player.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(view).getOnPreparedListener().onPrepared(player);
    }

    /** Lets the screens lay out and draw. */
    private static void frames() {
        // Advances the main looper by 100 ms so posted layout and drawing work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static List<String> rows(Ig_GalleryActivityNew gallery, int textId) {
        // Only children the grid has laid out are read, so frames() runs first; the names come
        // back in child order.
        frames();
        RecyclerView grid = gallery.imagegrid;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static void tapRow(Ig_GalleryActivityNew gallery, int textId, String name) {
        int i = rows(gallery, textId).indexOf(name);
        assertTrue("no row " + name, i >= 0);
        // The row index equals the child index because rows() reads the children in order.
        gallery.imagegrid.getChildAt(i).performClick();
    }

    /** Sets the range in whole seconds with the accurate-time dialog and returns the dialog. */
    private static Dialog fillRange(VideoToMp3Activity converter, int start, int end) {
        // The six fields are hours, minutes and seconds for start, then for end; only the seconds
        // are set.
        converter.findViewById(R.id.accurateBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.start_time_hh, R.id.start_time_mm, R.id.start_time_ss, R.id.end_time1, R.id.end_time2, R.id.end_time3};
        String[] values = {"0", "0", "" + start, "0", "0", "" + end};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) d.findViewById(ids[i])).setText(values[i]);
        }
        // The dialog is returned even when OK was refused, so callers can check whether it is
        // still showing.
        d.findViewById(R.id.pick_ok).performClick();
        return d;
    }

    private static void range(VideoToMp3Activity converter, int start, int end) {
        Dialog d = fillRange(converter, start, end);
        // A valid range closes the dialog.
        assertTrue(!d.isShowing());
    }

    private static Dialog convertDialog(VideoToMp3Activity converter) {
        converter.findViewById(R.id.trim_button).performClick();
        // Lets the dialog lay out and fill its spinners before it is read.
        frames();
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the convert dialog as the user would and taps its OK. */
    private static void convert(Dialog dialog, String name, String codec, String quality) {
        ((EditText) dialog.findViewById(R.id.cf_filename)).setText(name);
        select((Spinner) dialog.findViewById(R.id.spinner2), quality);
        select((Spinner) dialog.findViewById(R.id.spinner1), codec);
        dialog.findViewById(R.id.cf_ok).performClick();
        TestDevice.idle();
    }

    /** The overwrite question, shown over the convert dialog before any job starts. */
    private Dialog asks(Dialog dialog) {
        Dialog ask = ShadowDialog.getLatestDialog();
        // The question must be a new dialog, and no conversion service has started yet; peek
        // leaves any intent in place.
        assertTrue(ask != dialog && ask.isShowing());
        assertNull(shadowOf(app).peekNextStartedService());
        return ask;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add((String) spinner.getItemAtPosition(i));
        }
        return items;
    }

    private static void select(Spinner spinner, String item) {
        // Fails the test if the label is absent; frames() then lets the selection's listener run.
        int i = items(spinner).indexOf(item);
        assertTrue("no " + item, i >= 0);
        spinner.setSelection(i);
        frames();
    }

    private boolean isAlarm(File file) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.IS_ALARM}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // A missing row gives false, as does any value other than 1.
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    /** Sizes of the file's audio packets, in order. */
    private static List<String> audioPacketSizes(File f) {
        // The probe prints each packet's codec_type before its size, so the last type seen decides
        // whether a size is audio; substring(11) and substring(5) drop the "codec_type=" and
        // "size=" prefixes.
        List<String> sizes = new ArrayList<>();
        String type = null;
        for (String line : probe(f, "packet=codec_type,size").split("\n")) {
            if (line.startsWith("codec_type=")) {
                type = line.substring(11);
            } else if (line.startsWith("size=") && "audio".equals(type)) {
                sizes.add(line.substring(5));
            }
        }
        return sizes;
    }
}

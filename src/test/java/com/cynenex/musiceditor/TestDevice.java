package com.cynenex.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.cynenex.musiceditor.ffmpeg.progressShowActivity;
import com.cynenex.musiceditor.ffmpeg.servicestart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the device for the tests: media made with ffmpeg, a MediaStore, the media scanner, and
 * the system's part in starting activities and services.
 */
public final class TestDevice {
    private static MediaStoreProvider mediaStore;
    private static Application mediaStoreApp;
    /** The services that pump built, in the order they were started. */
    public static final List<Service> services = new ArrayList<>();

    private TestDevice() {
    }

    /** An audio file of a sine tone under external storage; the format follows the extension. */
    public static File tone(String relPath, double seconds, int hz) {
        File file = external(relPath);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=44100:duration=" + seconds,
                "-ac", "2", file.getPath());
        return file;
    }

    /** An mp4 video (h264 with aac audio) under external storage. */
    public static File video(String relPath, double seconds) {
        File file = external(relPath);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        return file;
    }

    /** The length of a media file in seconds. */
    public static double seconds(File file) {
        return Double.parseDouble(probe(file, "format=duration").replace("duration=", "").trim());
    }

    /** ffprobe's "key=value" lines for the given -show_entries, e.g. "stream=codec_name". */
    public static String probe(File file, String showEntries) {
        return run("ffprobe", "-v", "error", "-show_entries", showEntries, "-of", "default=nw=1", file.getPath());
    }

    /** Puts the files into the device's media library, as the media scanner would. */
    public static void library(File... files) {
        for (File file : files) {
            mediaStore().add(file);
        }
    }

    /** Grants the app's permissions as the user would, then opens the home screen. */
    public static MainActivity home() {
        services.clear();
        grantPermissions();
        // Spinners tell their listeners of a selection with the row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        mediaStore();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS);
    }

    /** Builds the next started activity, which must be of the given class, as the system would. */
    public static <T extends Activity> T next(Class<T> cls) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Plays the system while background work runs: runs the main looper (its clock kept up with the
     * time that passes), builds the services that were started and a started progress screen, until
     * done holds.
     */
    public static void pump(BooleanSupplier done, long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the job");
            }
            idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            Intent activity = shadowOf(app).peekNextStartedActivity();
            if (activity != null && activity.getComponent() != null
                    && progressShowActivity.class.getName().equals(activity.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
                Robolectric.buildActivity(progressShowActivity.class, activity).setup();
            }
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        idle();
    }

    /**
     * Runs the started job to its end (servicestart stopped, the progress screen closed) and
     * returns its output, which must then be in the media library.
     */
    public static File done(File output) {
        Application app = RuntimeEnvironment.getApplication();
        pump(() -> {
            if (!jobEnded()) {
                return false;
            }
            for (Track track : Track.getItems(app)) {
                if (track.getSongPath().equals(output.getAbsolutePath())) {
                    return true;
                }
            }
            return false;
        }, 120000);
        return output;
    }

    /** True once a job was started and has ended: servicestart stopped, no progress screen open. */
    public static boolean jobEnded() {
        boolean started = false;
        for (Service service : services) {
            if (service instanceof servicestart) {
                started = true;
                if (!shadowOf(service).isStoppedBySelf()) {
                    return false;
                }
            }
        }
        Activity screen = (Activity) progressShowActivity.context;
        return started && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null
                && (screen == null || screen.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static File external(String relPath) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), relPath);
        file.getParentFile().mkdirs();
        return file;
    }

    static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-v", "error", "-y"));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    private static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                throw new AssertionError(command[0] + " failed: " + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static MediaStoreProvider mediaStore() {
        Application app = RuntimeEnvironment.getApplication();
        if (mediaStore == null || mediaStoreApp != app) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            mediaStoreApp = app;
        }
        return mediaStore;
    }

    /** The device's media library: audio, video and image rows in SQLite, by MediaStore uri. */
    public static class MediaStoreProvider extends ContentProvider {
        private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, "
                + "_display_name TEXT, title TEXT, album TEXT, artist TEXT, duration INTEGER, "
                + "mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, "
                + "album_id INTEGER DEFAULT 0, artist_id INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, "
                + "is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, "
                + "is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0, "
                + "bucket_id TEXT, bucket_display_name TEXT, resolution TEXT, width INTEGER, "
                + "height INTEGER, datetaken INTEGER";
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String table : new String[]{"audio", "video", "images"}) {
                db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
            }
            return true;
        }

        /** Adds a row for the file, with its real length, and tells the media shadows about it. */
        void add(File file) {
            String path = file.getAbsolutePath();
            String name = file.getName();
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            boolean video = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm").contains(ext);
            boolean image = Arrays.asList("png", "jpg", "jpeg").contains(ext);
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("_display_name", name);
            values.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            values.put("mime_type", (video ? "video/" : image ? "image/" : "audio/") + ext);
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            File parent = file.getParentFile();
            values.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase().hashCode()));
            values.put("bucket_display_name", parent.getName());
            if (!image) {
                long ms;
                try {
                    ms = Math.round(seconds(file) * 1000);
                } catch (AssertionError | NumberFormatException notMedia) {
                    return;
                }
                values.put("duration", ms);
                values.put("artist", "<unknown>");
                values.put("album", parent.getName());
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
            }
            String table = video ? "video" : image ? "images" : "audio";
            // A file scanned again keeps its row and id, as with the media scanner.
            if (db.update(table, values, "_data = ?", new String[]{path}) == 0) {
                db.insert(table, null, values);
            }
        }

        private static String table(Uri uri) {
            List<String> segments = uri.getPathSegments();
            for (String table : new String[]{"audio", "video", "images"}) {
                if (segments.contains(table)) {
                    return table;
                }
            }
            return "audio";
        }

        private static String byId(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            if (last != null && last.matches("\\d+")) {
                String id = "_id = " + last;
                return selection == null ? id : "(" + selection + ") AND " + id;
            }
            return selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(table(uri));
            return builder.query(db, projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return column(uri, "mime_type");
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String path = column(uri, "_data");
            if (path == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }

        private String column(Uri uri, String column) {
            try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues known = new ContentValues();
            for (String key : values.keySet()) {
                if (COLUMNS.contains(key + " ")) {
                    known.putObject(key, values.get(key));
                }
            }
            long id = db.insert(table(uri), null, known);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return db.delete(table(uri), byId(uri, selection), selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return db.update(table(uri), values, byId(uri, selection), selectionArgs);
        }
    }

    /**
     * The media scanner: a scanned file joins the library (a file that is gone leaves it), then the
     * caller hears of it.
     */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                File file = new File(path);
                Uri uri = null;
                if (file.isFile()) {
                    mediaStore().add(file);
                    Cursor cursor = mediaStore().query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null);
                    if (cursor.moveToFirst()) {
                        uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                    }
                    cursor.close();
                } else {
                    for (String table : new String[]{"audio", "video", "images"}) {
                        mediaStore().db.delete(table, "_data = ?", new String[]{file.getAbsolutePath()});
                    }
                }
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    /**
     * A started service gets a parcelled copy of the intent, as on a device, so the sender may
     * reuse its lists afterwards (MergeActivity clears the path list it just sent).
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ParcelledStart extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent service) {
            Parcel parcel = Parcel.obtain();
            service.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent sent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            return super.startService(sent);
        }
    }
}

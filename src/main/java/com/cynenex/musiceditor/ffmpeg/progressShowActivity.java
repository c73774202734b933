package com.cynenex.musiceditor.ffmpeg;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.Settings;
import com.cynenex.musiceditor.StaticVariableClass;
import com.cynenex.musiceditor.Track;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

import java.io.File;

/**
 * Progress screen of the job servicestart runs. It shows servicestart.progresscal() and offers
 * Cancel, which sets the success flag to 3; servicestart's watcher then ends the worker and
 * finishes this screen. When the job is done, the "use as" choice is applied to the output, the
 * saved path is shown and the screen closes.
 */
public class progressShowActivity extends Activity {
    /** The screen on show, finished by servicestart's watcher on cancel or failure. */
    public static Context context;
    /** Percent shown; servicestart's watcher sets it back to 0 when a job ends. */
    public static int mProgressStatus = 0;

    private static final long REFRESH_MS = 300;
    /** After Cancel or a failure, how long to wait for the watcher before closing anyway. */
    private static final long WATCHER_WAIT_MS = 5000;
    /** How long to wait for the media scan of the output before applying "use as" anyway. */
    private static final long SCAN_WAIT_MS = 3000;

    private final Handler handler = new Handler();
    private volatile boolean polling = true;
    private Settings settings;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView titleText;
    private Button cancelButton;
    private int shownPercent = 0;
    private boolean cancelled;
    private boolean failed;
    private boolean sawDoneFlag;
    private boolean sawJobService;
    private boolean completed;
    private long waitSince;
    private long completingSince;
    private Runnable finishJob;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_show_activity);
        context = this;
        mProgressStatus = 0;
        settings = Settings.getSettings(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        percentText = (TextView) findViewById(R.id.progress_percent);
        titleText = (TextView) findViewById(R.id.progress_title);
        cancelButton = (Button) findViewById(R.id.progress_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelJob();
            }
        });
        // A cancel left from an earlier job no longer applies.
        JobWorker.clearCancel();
        showPercent(servicestart.progresscal());
        // Timed by a thread rather than delayed messages, so refreshes follow the wall clock.
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (polling) {
                    try {
                        Thread.sleep(REFRESH_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    handler.post(refresh);
                }
            }
        });
        poller.setDaemon(true);
        poller.start();
    }

    /** Back does not leave the screen while a job runs: Cancel ends the job, Home hides it. */
    @Override
    public void onBackPressed() {
    }

    private void cancelJob() {
        // Once ffmpeg has written its last progress the output is complete; it is kept.
        if (cancelled || completingSince != 0 || servicestart.flag_complete) {
            return;
        }
        cancelled = true;
        cancelButton.setEnabled(false);
        titleText.setText(R.string.progress_cancelling);
        JobWorker.markCancelled(MyResources.strOutputPath);
        settings.SetSuccessFlagVideo(3);
    }

    private void update() {
        if (isFinishing()) {
            polling = false;
            return;
        }
        long now = System.currentTimeMillis();
        if (completingSince != 0) {
            // Waiting for the scan of the output; go on without it after a while.
            if (now - completingSince > SCAN_WAIT_MS) {
                finishJob.run();
            }
            return;
        }
        // A newer progress screen (opened from servicestart's notification) took over.
        if (context != this) {
            finish();
            return;
        }
        showPercent(servicestart.progresscal());
        int flag = settings.getSuccessFlagVideo();
        if (flag == 3 && !cancelled) {
            failed = true;
        }
        if (flag == 2 && !cancelled && !failed) {
            sawDoneFlag = true;
        }
        boolean jobServiceRunning = isJobServiceRunning();
        sawJobService |= jobServiceRunning;
        if (cancelled || failed) {
            // The watcher kills the worker, then finishes this screen. Close here only when no
            // watcher is left to do it.
            if (waitSince == 0) {
                waitSince = now;
            } else if (now - waitSince > WATCHER_WAIT_MS || !jobServiceRunning) {
                finish();
            }
        } else if (!jobServiceRunning && (servicestart.flag_complete || sawDoneFlag || sawJobService)) {
            // servicestart stops itself only after its watcher has handled flag 2 (scan and track
            // list reload). onJobDone goes by the output file, which a failed worker deletes.
            onJobDone(now);
        }
    }

    private void showPercent(double percent) {
        if (Double.isNaN(percent) || percent < 0) {
            percent = 0;
        }
        int value = (int) Math.min(100, percent);
        if (value > shownPercent) {
            shownPercent = value;
        }
        mProgressStatus = shownPercent;
        progressBar.setProgress(shownPercent);
        percentText.setText(getString(R.string.progress_percent_format, shownPercent));
    }

    private void onJobDone(long now) {
        cancelButton.setEnabled(false);
        shownPercent = 100;
        progressBar.setProgress(100);
        percentText.setText(getString(R.string.progress_percent_format, 100));
        final String path = MyResources.strOutputPath;
        if (path == null || !new File(path).isFile()) {
            failed = true;
            finish();
            return;
        }
        completingSince = now;
        finishJob = new Runnable() {
            @Override
            public void run() {
                if (completed) {
                    return;
                }
                completed = true;
                applyUseAs(path);
                Toast.makeText(getApplicationContext(), getString(R.string.progress_saved, path), Toast.LENGTH_LONG).show();
                finish();
            }
        };
        // "Use as" needs the file's MediaStore row, so it waits for this scan (or SCAN_WAIT_MS).
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String scannedPath, Uri uri) {
                            handler.post(finishJob);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyUseAs(String path) {
        int type = useAsType(RingdroidEditActivity.song_type);
        if (type < 0) {
            return;
        }
        try {
            StaticVariableClass.setAudioType(path, type, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Maps a StaticVariableClass.use_as_value label to setAudioType's type; -1 when unknown. */
    static int useAsType(String label) {
        if ("Music".equals(label)) {
            return 0;
        } else if ("Default Alarm".equals(label)) {
            return 1;
        } else if ("Default Notification".equals(label)) {
            return 2;
        } else if ("Default Ringtone".equals(label)) {
            return 3;
        }
        return -1;
    }

    private boolean isJobServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (servicestart.class.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        polling = false;
        handler.removeCallbacksAndMessages(null);
        if (isFinishing() && !completed) {
            if (cancelled) {
                deleteOutput();
            } else if (failed && context == this) {
                Toast.makeText(getApplicationContext(), R.string.progress_failed, Toast.LENGTH_LONG).show();
            }
        }
        super.onDestroy();
    }

    /** Removes what a cancelled job wrote, with its library row, and reloads the track list. */
    private void deleteOutput() {
        String path = MyResources.strOutputPath;
        if (path == null || path.equals(MyResources.strInputPath)) {
            return;
        }
        StaticVariableClass.testDeleteFile(getApplicationContext(), path);
        StaticVariableClass.origanal_data_main = Track.getItems(getApplicationContext());
    }
}

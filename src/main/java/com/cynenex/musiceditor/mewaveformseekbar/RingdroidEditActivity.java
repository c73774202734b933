/*
 * Trim editor for one song file. The selection is kept in milliseconds and mirrored in two places:
 * the range bar and two text fields in seconds. showSelection writes it to both, and a
 * FieldWatcher feeds typed values back to the bar. A preview plays the selection and a timer polls
 * it. Trim asks for a name and hands the job to servicestart. Cut, Copy and Paste go through
 * startPartJob, which shows the shared progress dialog and starts the cut or copy service.
 */
package com.cynenex.musiceditor.mewaveformseekbar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.CusAdapSpinerUseAs;
import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.StaticVariableClass;
import com.cynenex.musiceditor.Track;
import com.cynenex.musiceditor.Videoseekbar.RangeSeekBar;
import com.cynenex.musiceditor.ffmpeg.AudioCopyProcess;
import com.cynenex.musiceditor.ffmpeg.AudioCutBroadcastRecever;
import com.cynenex.musiceditor.ffmpeg.AudioCutProcess;
import com.cynenex.musiceditor.ffmpeg.servicestart;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The trim editor for the song of extra song_path: the selection (start and end, on a range bar
 * and in two fields, in seconds), a preview of it, and Trim (saves the selection under a name in
 * AudioEditor/Trimmed), Cut (removes the selection; the editor reopens on the result), Copy
 * (keeps the selection in StaticVariableClass.copy_path) and Paste (inserts that part at the start;
 * the editor reopens on the result).
 */
public class RingdroidEditActivity extends Activity {
    /** The "use as" label chosen for the file being made, read when the job ends. */
    public static String song_type;
    public static Uri contact_uri;
    public static boolean clickon_contact;
    /** The open editor, finished by AudioCutBroadcastRecever when it reopens on a cut or paste. */
    public static Activity ring_context;

    /**
     * Path from the song_path extra; everything here (title, preview, jobs) works on it.
     */
    private String songPath;
    private int duration;
    /**
     * Selection bounds in milliseconds, always written back to the bar or the fields after a
     * change.
     */
    private int startMs, endMs;
    private RangeSeekBar<Integer> rangeBar;
    private EditText startField, endField;
    private Button playButton;
    /**
     * True while showSelection writes the fields, so the FieldWatchers ignore those writes.
     */
    private boolean settingFields;
    private MediaPlayer player;
    private final Handler handler = new Handler();
    /**
     * Polls the preview every 100 ms and stops it once playback ends or reaches endMs, so the
     * preview can run up to about 100 ms past the end of the selection.
     */
    private final Runnable playWatcher = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (!player.isPlaying() || player.getCurrentPosition() >= endMs) {
                stopPreview();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ring_context = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ringdroid_edit);
        songPath = getIntent().getStringExtra("song_path");
        Track track = null;
        try {
            track = StaticVariableClass.getTrackObjFromPath(songPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The song length is taken as milliseconds, as seek and the seconds fields use it. When
        // the track can't be read the length is 0, the selection is 0..0, and Trim, Cut and Copy
        // are refused with the start-equals-end message.
        duration = track == null ? 0 : (int) track.getSongDuration();
        startMs = 0;
        endMs = duration;

        ((TextView) findViewById(R.id.ringdroid_title)).setText(new File(songPath).getName());
        rangeBar = new RangeSeekBar<Integer>(0, duration, this);
        rangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue, boolean isFromUser) {
                // Any change to the selection ends a running preview before the fields are
                // rewritten.
                stopPreview();
                startMs = minValue;
                endMs = maxValue;
                showSelection();
            }
        });
        ((ViewGroup) findViewById(R.id.ringdroid_seek_layout)).addView(rangeBar);

        startField = (EditText) findViewById(R.id.ringdroid_start);
        endField = (EditText) findViewById(R.id.ringdroid_end);
        startField.addTextChangedListener(new FieldWatcher(true));
        endField.addTextChangedListener(new FieldWatcher(false));
        showSelection();

        playButton = (Button) findViewById(R.id.ringdroid_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    stopPreview();
                } else {
                    startPreview();
                }
            }
        });
        findViewById(R.id.ringdroid_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPreview();
                if (selectionOk()) {
                    showTrimDialog();
                }
            }
        });
        findViewById(R.id.ringdroid_cut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPartJob(AudioCutProcess.class, R.string.ringdroid_cut_progress, null);
            }
        });
        findViewById(R.id.ringdroid_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPartJob(AudioCopyProcess.class, R.string.ringdroid_copy_progress, null);
            }
        });
        findViewById(R.id.ringdroid_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paste needs an earlier Copy; without one, no job starts.
                if (StaticVariableClass.copy_path == null) {
                    Toast.makeText(RingdroidEditActivity.this, R.string.ringdroid_paste_empty, Toast.LENGTH_SHORT).show();
                } else {
                    // Paste sends the current selection too, but only its start matters for where
                    // the copied part goes.
                    startPartJob(AudioCutProcess.class, R.string.progress_title, StaticVariableClass.copy_path);
                }
            }
        });
    }

    /** Shows the selection in the fields and on the bar. */
    private void showSelection() {
        // Without this guard, writing 1234 ms as "1.23" would come back through the FieldWatcher
        // as 1230 ms and would also stop the preview.
        settingFields = true;
        startField.setText(seconds(startMs));
        endField.setText(seconds(endMs));
        settingFields = false;
        rangeBar.setSelectedMinValue(startMs);
        rangeBar.setSelectedMaxValue(endMs);
    }

    private static String seconds(int ms) {
        // Locale.US keeps '.' as the decimal sign, which Double.parseDouble in FieldWatcher reads
        // back. Example: 61234 ms gives "61.23".
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }

    /** A typed time (seconds) moves its end of the selection, kept within the song. */
    class FieldWatcher implements TextWatcher {
        private final boolean start;

        FieldWatcher(boolean start) {
            this.start = start;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writes made by showSelection are skipped.
            if (settingFields) {
                return;
            }
            int ms;
            try {
                // Example: "12.345" gives 12345 ms. An empty or partly typed field such as "" or
                // "." throws and is ignored, so the bar keeps its last value until the text
                // parses.
                ms = (int) Math.round(Double.parseDouble(s.toString().trim()) * 1000);
            } catch (NumberFormatException e) {
                return;
            }
            // The value is clamped to the song: "-3" gives 0, and 500 s on a 90 s song gives
            // 90000. Only the bar is updated, so the field keeps the text as typed. Start and end
            // are not compared here; selectionOk checks them when a job is asked for.
            ms = Math.max(0, Math.min(duration, ms));
            stopPreview();
            if (start) {
                startMs = ms;
                rangeBar.setSelectedMinValue(ms);
            } else {
                endMs = ms;
                rangeBar.setSelectedMaxValue(ms);
            }
        }
    }

    /**
     * Each message ends the job request with a toast, so Trim, Cut and Copy never start on an
     * empty or reversed selection.
     */
    private boolean selectionOk() {
        if (startMs == endMs) {
            Toast.makeText(this, R.string.start_equal_end_time, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (startMs > endMs) {
            Toast.makeText(this, R.string.start_greater_end_time, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void startPreview() {
        try {
            // prepare runs synchronously. If any step throws, stopPreview releases the half-built
            // player and restores the Play label.
            player = new MediaPlayer();
            player.setDataSource(songPath);
            player.prepare();
            player.seekTo(startMs);
            player.start();
            playButton.setText(R.string.ringdroid_pause);
            handler.postDelayed(playWatcher, 100);
        } catch (Exception e) {
            e.printStackTrace();
            stopPreview();
        }
    }

    private void stopPreview() {
        // stopPreview can be called at any time: with no player it only clears the timer and
        // resets the label. Many handlers call it first for this reason.
        handler.removeCallbacks(playWatcher);
        if (player != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException in some states, for example after
                // a failed prepare. That exception is dropped so that release still runs.
                player.stop();
            } catch (Exception e) {
            }
            player.release();
            player = null;
        }
        // playButton is null until onCreate has reached its lookup.
        if (playButton != null) {
            playButton.setText(R.string.ringdroid_play);
        }
    }

    /** Trim: asks for the name and the "use as" choice, then hands the job to servicestart. */
    private void showTrimDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.trim_save_dialog);
        final EditText name = (EditText) dialog.findViewById(R.id.trim_name);
        final Spinner useAs = (Spinner) dialog.findViewById(R.id.trim_use_as);
        List<String> useAsList = new ArrayList<String>();
        useAsList.add(getString(R.string.music_text));
        useAsList.add(getString(R.string.defoult_ringtone_text));
        useAsList.add(getString(R.string.defoult_alarm_text));
        useAsList.add(getString(R.string.defoult_notifcation_text));
        useAs.setAdapter(new CusAdapSpinerUseAs(this, R.layout.spinner_rows, useAsList));
        String fileName = new File(songPath).getName();
        int dot = fileName.lastIndexOf('.');
        // The default name is the file name without its extension plus " Trim" and the current
        // millis; "song.mp3" gives "song Trim" followed by the millis. A name starting with a dot
        // has dot 0 and is kept whole.
        name.setText((dot > 0 ? fileName.substring(0, dot) : fileName) + " Trim" + System.currentTimeMillis());

        dialog.findViewById(R.id.trim_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String songName = name.getText().toString().trim();
                if (songName.length() == 0) {
                    Toast.makeText(RingdroidEditActivity.this, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A name starting with '.' is refused.
                if (songName.charAt(0) == '.') {
                    Toast.makeText(RingdroidEditActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner rows are in the order of use_as_value, so the chosen position picks
                // the matching value. The four rows need at least four entries there.
                song_type = StaticVariableClass.use_as_value[useAs.getSelectedItemPosition()];
                Intent intent = new Intent(RingdroidEditActivity.this, servicestart.class);
                intent.putExtra("flag", "trim");
                intent.putExtra("audioUrl", songPath);
                intent.putExtra("song_name", songName);
                // Times go to the service as decimal strings of milliseconds.
                intent.putExtra("startTime", "" + startMs);
                intent.putExtra("endTime", "" + endMs);
                startService(intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.trim_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Cut, Copy or Paste (pastePath set; only the start counts): starts the service on the
     * selection with the progress dialog shown; the service's broadcast reaches
     * AudioCutBroadcastRecever, which dismisses it.
     */
    private void startPartJob(Class<?> service, int message, String pastePath) {
        stopPreview();
        // Paste skips the selection check, since only its start is used.
        if (pastePath == null && !selectionOk()) {
            return;
        }
        // Reset before every job, so each new job starts the receiver's count from zero.
        AudioCutBroadcastRecever.count = 0;
        // The dialog is stored in StaticVariableClass so that the broadcast receiver can dismiss
        // it. It can't be cancelled, so the editor stays blocked until the job's broadcast
        // arrives.
        StaticVariableClass.progressDialog = new ProgressDialog(this);
        StaticVariableClass.progressDialog.setMessage(getString(message));
        StaticVariableClass.progressDialog.setCancelable(false);
        StaticVariableClass.progressDialog.show();
        Intent intent = new Intent(this, service);
        intent.putExtra("audiopath", songPath);
        intent.putExtra("start_time", "" + startMs);
        intent.putExtra("end_time", "" + endMs);
        intent.putExtra("paste_path", pastePath);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview when the screen leaves the foreground, so the audio doesn't keep
        // playing behind another screen.
        stopPreview();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If another editor has since set itself as ring_context, for instance one reopened on a
        // cut result, that reference is left in place.
        if (ring_context == this) {
            ring_context = null;
        }
    }
}

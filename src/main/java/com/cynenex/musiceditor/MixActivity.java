/*
 * Sets a volume, a start bar and an end bar for each of two songs, plays previews, and takes an
 * output name. The start button checks the name and both parts, asks before reusing a name already
 * in Mixed, then packs the settings into a servicestart intent and closes. Previews are paused in
 * onPause and released on Back, on destroy and before the job is sent. Song 1's player is static,
 * so it may arrive already playing.
 */
package com.cynenex.musiceditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity;

import java.util.ArrayList;

/**
 * Mixes the two songs picked in ListActivity's mixing mode (extras s1, s2). Each song has a
 * volume and the part to use; the result lasts as the longer or the shorter part. The job goes
 * to servicestart as a "mixing" job and ends in AudioEditor/Mixed/<name>.mp3.
 */
public class MixActivity extends Activity {

    /** Preview of song 1; ListActivity starts it before this screen opens. */
    public static MediaPlayer mix_midia1;
    /**
     * Read from the extras on each onCreate and sent unchanged as the job's two inputs.
     */
    public static String mix1_path, mix2_path;

    /** Preview of song 2, made when its play button is first pressed. */
    private MediaPlayer mix_midia2;

    private SeekBar volume1, volume2, start1, end1, start2, end2;
    private TextView start1_text, end1_text, start2_text, end2_text;
    private Button play1, play2;
    private RadioGroup duration_choice;
    private EditText name_input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mix_activity);

        mix1_path = getIntent().getStringExtra("s1");
        mix2_path = getIntent().getStringExtra("s2");

        volume1 = (SeekBar) findViewById(R.id.mix_song1_volume);
        volume2 = (SeekBar) findViewById(R.id.mix_song2_volume);
        start1 = (SeekBar) findViewById(R.id.mix_song1_start);
        end1 = (SeekBar) findViewById(R.id.mix_song1_end);
        start2 = (SeekBar) findViewById(R.id.mix_song2_start);
        end2 = (SeekBar) findViewById(R.id.mix_song2_end);
        start1_text = (TextView) findViewById(R.id.mix_song1_start_time);
        end1_text = (TextView) findViewById(R.id.mix_song1_end_time);
        start2_text = (TextView) findViewById(R.id.mix_song2_start_time);
        end2_text = (TextView) findViewById(R.id.mix_song2_end_time);
        play1 = (Button) findViewById(R.id.mix_song1_play);
        play2 = (Button) findViewById(R.id.mix_song2_play);
        duration_choice = (RadioGroup) findViewById(R.id.mix_duration);
        name_input = (EditText) findViewById(R.id.mix_output_name);

        // track() falls back to a bare Track named after the file when the library lookup throws,
        // so both titles still show.
        Track song1 = track(mix1_path);
        Track song2 = track(mix2_path);
        ((TextView) findViewById(R.id.mix_song1_title)).setText(song1.getSongTitle());
        ((TextView) findViewById(R.id.mix_song2_title)).setText(song2.getSongTitle());
        // All four bars count milliseconds, sized to each song's length.
        setupPart(start1, end1, start1_text, end1_text, song1.getSongDuration());
        setupPart(start2, end2, start2_text, end2_text, song2.getSongDuration());
        // The default name uses the current time in ms, so two mixes rarely get the same one.
        name_input.setText("Mix" + System.currentTimeMillis());
        // The label matches whether the preview handed over from ListActivity is already playing.
        play1.setText(mix_midia1 != null && mix_midia1.isPlaying() ? R.string.mix_pause : R.string.mix_play);

        // Volume levels run 0..100; 50 is the song's own loudness (ListActivity starts the
        // preview at level 50).
        volume1.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume moves apply live to the preview; before song 2 is first played its player
                // is null and setPreviewVolume does nothing.
                setPreviewVolume(mix_midia1, progress);
            }
        });
        volume2.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setPreviewVolume(mix_midia2, progress);
            }
        });
        play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press makes and starts a player at the bar's current level; preview
                // returns null on failure, so the next press tries again.
                if (mix_midia1 == null) {
                    mix_midia1 = preview(mix1_path, volume1.getProgress());
                } else if (mix_midia1.isPlaying()) {
                    mix_midia1.pause();
                } else {
                    mix_midia1.start();
                }
                // The label is read from the player after the action, so a failed start still
                // reads "play".
                play1.setText(mix_midia1 != null && mix_midia1.isPlaying() ? R.string.mix_pause : R.string.mix_play);
            }
        });
        play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mix_midia2 == null) {
                    mix_midia2 = preview(mix2_path, volume2.getProgress());
                } else if (mix_midia2.isPlaying()) {
                    mix_midia2.pause();
                } else {
                    mix_midia2.start();
                }
                play2.setText(mix_midia2 != null && mix_midia2.isPlaying() ? R.string.mix_pause : R.string.mix_play);
            }
        });
        findViewById(R.id.mix_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.mix_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMixing();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Previews are only paused here, so a later press resumes from the same spot; both
            // labels go back to "play".
            if (mix_midia1 != null && mix_midia1.isPlaying()) {
                mix_midia1.pause();
            }
            if (mix_midia2 != null && mix_midia2.isPlaying()) {
                mix_midia2.pause();
            }
            play1.setText(R.string.mix_play);
            play2.setText(R.string.mix_play);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Both previews are released before leaving, so no sound goes on after the screen; the
        // back button on screen comes here too.
        stopPreview();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also releases when the screen closes without Back; release on a field already cleared
        // does nothing.
        stopPreview();
        super.onDestroy();
    }

    private void startMixing() {
        final String name = name_input.getText().toString().trim();
        if (name.length() == 0) {
            Toast.makeText(this, R.string.filename_input_alert, Toast.LENGTH_LONG).show();
        } else if (name.charAt(0) == '.') {
            Toast.makeText(this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
        } else if (end1.getMax() > 0 && end1.getProgress() <= start1.getProgress()
                || end2.getMax() > 0 && end2.getProgress() <= start2.getProgress()) {
            // Reached when a song of nonzero length has its end at or before its start, e.g. start
            // 30000 ms and end 30000 ms; a zero-length song skips this check.
            Toast.makeText(this, R.string.mix_part_alert, Toast.LENGTH_LONG).show();
        } else if (MainActivity.cheakFileExist("Mixed", name, "mp3")) {
            // OK sends the job with the same name anyway; Cancel only closes the dialog and
            // nothing is sent.
            final Dialog check_filename = new Dialog(this, R.style.CustomStyle);
            check_filename.requestWindowFeature(Window.FEATURE_NO_TITLE);
            check_filename.setContentView(R.layout.alert);
            check_filename.findViewById(R.id.cf_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    check_filename.dismiss();
                }
            });
            check_filename.findViewById(R.id.cf_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    check_filename.dismiss();
                    sendJob(name);
                }
            });
            check_filename.show();
        } else {
            sendJob(name);
        }
    }

    /**
     * Volumes go as ffmpeg volume factors (level / 50, so "1.0" keeps the song's loudness),
     * times as milliseconds, the duration choice as amix's "longest" or "shortest".
     */
    private void sendJob(String name) {
        // Previews stop before the job starts, so they never play over it.
        stopPreview();
        // The mix is kept as plain music.
        RingdroidEditActivity.song_type = StaticVariableClass.use_as_value[0];
        ArrayList<String> paths = new ArrayList<>();
        paths.add(mix1_path);
        paths.add(mix2_path);
        Intent intent = new Intent(this, servicestart.class);
        intent.putExtra("flag", "mixing");
        intent.putStringArrayListExtra("path", paths);
        // Float division matters: level 75 gives "1.5" and level 0 gives "0.0"; integer division
        // would leave only 0, 1 or 2.
        intent.putExtra("firstsongvolume", String.valueOf(volume1.getProgress() / 50f));
        intent.putExtra("secondsongvolume", String.valueOf(volume2.getProgress() / 50f));
        intent.putExtra("outputpath", name);
        // Any other checked button, or none (id -1), gives "longest".
        intent.putExtra("mix_according_duration",
                duration_choice.getCheckedRadioButtonId() == R.id.mix_duration_shorter ? "shortest" : "longest");
        // Bar positions go as millisecond strings, e.g. "0" and the full length for an untouched
        // song.
        intent.putExtra("start_time1", String.valueOf(start1.getProgress()));
        intent.putExtra("end_time1", String.valueOf(end1.getProgress()));
        intent.putExtra("start_time2", String.valueOf(start2.getProgress()));
        intent.putExtra("end_time2", String.valueOf(end2.getProgress()));
        // The service does the mixing; this screen closes at once.
        startService(intent);
        finish();
    }

    private void stopPreview() {
        // release always returns null, so each field is cleared in the same step and a second call
        // is harmless.
        mix_midia1 = release(mix_midia1);
        mix_midia2 = release(mix_midia2);
    }

    private static MediaPlayer release(MediaPlayer player) {
        if (player != null) {
            try {
                // stop can throw in some player states; the error is logged and release still
                // runs.
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
        }
        return null;
    }

    /**
     * prepare blocks until the file is ready; any failure, such as an unreadable path, is logged
     * and gives null.
     */
    private MediaPlayer preview(String path, int level) {
        try {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            setPreviewVolume(player, level);
            player.start();
            return player;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The curve ListActivity uses: 1 - ln(100 - level) / ln(100), full at level 100. */
    private static void setPreviewVolume(MediaPlayer player, int level) {
        if (player != null) {
            // Level 50 gives 1 - ln 50 / ln 100, about 0.15, level 0 gives 0 and level 99 gives 1;
            // level 100 would take ln 0, so it is set to 1 directly.
            float volume = level >= 100 ? 1f : (float) (1 - (Math.log(100 - level) / Math.log(100)));
            player.setVolume(volume, volume);
        }
    }

    /**
     * A null path becomes the text "null" through String.valueOf, so the fallback File can still
     * be made.
     */
    private static Track track(String path) {
        try {
            return StaticVariableClass.getTrackObjFromPath(path);
        } catch (Exception e) {
            e.printStackTrace();
            return new Track(0, path, new java.io.File(String.valueOf(path)).getName(), "", "", null);
        }
    }

    /** Start and end of the part to use, in ms; the end bar starts at the song's end. */
    private static void setupPart(final SeekBar start, final SeekBar end, final TextView start_text,
                                  final TextView end_text, long duration) {
        // Durations in ms are cast to int, which holds lengths up to about 24 days.
        start.setMax((int) duration);
        end.setMax((int) duration);
        start.setProgress(0);
        // The end bar starts at the full length, so an untouched song is used whole; a zero
        // duration leaves both bars at max 0.
        end.setProgress((int) duration);
        start_text.setText(servicestart.getTimeForTrackFormat(0));
        end_text.setText(servicestart.getTimeForTrackFormat(duration));
        // Listeners are set after the setProgress calls above, so the first labels are written by
        // hand.
        start.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                start_text.setText(servicestart.getTimeForTrackFormat(progress));
            }
        });
        end.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                end_text.setText(servicestart.getTimeForTrackFormat(progress));
            }
        });
    }

    /**
     * Empty touch callbacks let each listener above override only onProgressChanged.
     */
    abstract static class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

/*
 * Shows the now-playing screen for a song list kept in PlayerConstants static state, with play,
 * pause, next, previous, repeat, shuffle, share and playlist buttons. onCreate finds the views,
 * attaches the listeners and normalises the lists, then builds a card pager over whichever list
 * matches the shuffle mode; SONG_NUMBER is the index into that list. Views and several fields are
 * static so that the static changeUI, updateUI and changeButton can refresh the screen from other
 * classes. onResume starts a one-second Handler loop that moves the seek bar and time labels, and
 * onPause stops it. Playback itself is delegated to Controls and SongService.mp.
 */
package com.cynenex.musiceditor.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.player.adapter.EnchantedPagerAdapter;
import com.cynenex.musiceditor.player.controls.Controls;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;

import java.io.File;
import java.util.Collections;
import java.util.Random;

public class AudioPlayerActivity extends Activity{
    /**
     * Rebuilt whenever shuffle is toggled, so it always wraps the list that SONG_NUMBER currently
     * indexes.
     */
    @Nullable
    public static EnchantedPagerAdapter adapter;
    /**
     * Points at the live instance from onCreate until onDestroy clears it; ShuffleClickListener
     * builds its adapters with it.
     */
    @Nullable
    public static AudioPlayerActivity context;
    public static EnchantedViewPager mViewPager;
    /**
     * Static so changeButton can reach it without an instance; each new onCreate overwrites it
     * with that activity's view.
     */
    static Button btnPlay;
    static Button btnPause;
    public static Button repeat;
    public static Button shuffle;
    /**
     * Set true in onCreate, onResume, onPause and onBackPressed, and false only in onDestroy, so
     * it tracks whether the activity exists rather than whether it is visible.
     */
    public static boolean check_player_Activity = false;
    static TextView textNowPlaying;
    Random random;
    static TextView nowplaying;
    SeekBar progressBar;
    private TextView textBufferDuration;
    private TextView textDuration;
    private Button btnNext;
    private Button btnPrevious;
    private Button back;
    /**
     * Playback position as a whole percentage, 0 to 100, written by seekBarOperation.
     */
    int progress = 0;
    Handler mHandler;
    private Button list;
    private Button share_song;
    LinearLayout mScaleWrapper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);
        context = this;
        // getViews must run before setListeners, because the listeners are attached to the buttons
        // it assigns.
        getViews();
        setListeners();
        // init runs before the adapter is built, so the shuffled list is filled and SONG_NUMBER is
        // clamped first.
        init();
        check_player_Activity = true;


        mViewPager = (EnchantedViewPager) findViewById(R.id.homepage_card_view_pager);



        // The pager pages must line up with SONG_NUMBER, so it wraps the same list that index
        // refers to.
        if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
            adapter = new EnchantedPagerAdapter(this, PlayerConstants.SHUFFLED_SONGS_LIST);
            mViewPager.setAdapter(adapter);

        } else {
            adapter = new EnchantedPagerAdapter(this, PlayerConstants.SONGS_LIST);
            mViewPager.setAdapter(adapter);
        }

        // With no player the pager stays on its first page instead of jumping to a stored song
        // index.
        if (SongService.mp != null) {
            mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);
        }




    }



    /**
     * The shuffled list is rebuilt and reshuffled when it is empty or its size differs from
     * SONGS_LIST, for example 9 against 10. SONG_NUMBER is reset when it is past the end: with 3
     * songs, 3 becomes 0. Any exception leaves the lists as they were.
     */
    private void init() {

        try {

            if ((PlayerConstants.SHUFFLED_SONGS_LIST.size() <= 0)
                    || ((PlayerConstants.SHUFFLED_SONGS_LIST.size() != PlayerConstants.SONGS_LIST
                    .size()))) {

                PlayerConstants.SHUFFLED_SONGS_LIST = UtilFunctions
                        .listOfSongs(getApplicationContext());
                Collections.shuffle(PlayerConstants.SHUFFLED_SONGS_LIST);
            }
            if (PlayerConstants.SONGS_LIST.size() <= PlayerConstants.SONG_NUMBER) {
                PlayerConstants.SONG_NUMBER = 0;
            }

        } catch (Exception e) {

        }

    }

    private void setListeners() {
        share_song.setOnClickListener(new ShareSongClickListener());
        btnPrevious.setOnClickListener(new PreviousClickListener());
        btnPause.setOnClickListener(new PauseClickListener());
        btnPlay.setOnClickListener(new PlayClickListener());
        repeat.setOnClickListener(new RepeatClickListener());
        shuffle.setOnClickListener(new ShuffleClickListener());
        btnNext.setOnClickListener(new NextClickListener());
        back.setOnClickListener(new BackClickListener());
        list.setOnClickListener(new PlaylistClickListener());

    }

    class ShareSongClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            try {
                String filePath;
                // The index means a position in the active list, so the path is taken from the
                // shuffled or plain list to match the current mode.
                if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                    filePath = PlayerConstants.SHUFFLED_SONGS_LIST
                            .get(PlayerConstants.SONG_NUMBER).getPath();
                } else {
                    filePath = PlayerConstants.SONGS_LIST.get(
                            PlayerConstants.SONG_NUMBER)
                            .getPath();
                }

                File file=new File(filePath);

                // Sends the file as a file URI under a generic audio type; any failure, such as an
                // index beyond the list, ends with no chooser shown.
                Intent share=new Intent(Intent.ACTION_SEND).setType("audio/*");
                share.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
                startActivity(Intent.createChooser(share,getString(R.string.share_to_text)));
            }catch (Exception ignored){

            }
        }
    }

    class PlaylistClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            AudioPlayerActivity.this.startActivity(new Intent(
                    AudioPlayerActivity.this, AudioplayerList.class));
        }

    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            finish();
        }

    }

    private void getViews() {

        btnPrevious = (Button) findViewById(R.id.btnPrevious);

        btnPause = (Button) findViewById(R.id.btnPause);

        btnNext = (Button) findViewById(R.id.btnNext);

        btnPlay = (Button) findViewById(R.id.btnPlay);

        repeat = (Button) findViewById(R.id.repeatBtn);

        shuffle = (Button) findViewById(R.id.shuffleBtn);

        back = (Button) findViewById(R.id.Back);

        list = (Button) findViewById(R.id.listbtn);

        textNowPlaying = (TextView) findViewById(R.id.textNowPlaying);

        nowplaying = (TextView) findViewById(R.id.nowPlaying);

        progressBar = (SeekBar) findViewById(R.id.progressBar);

        textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);

        textDuration = (TextView) findViewById(R.id.textDuration);

        share_song = (Button) findViewById(R.id.share_player);

        // Created on the main thread, so the progress loop that seekBarOperation posts through it
        // keeps running on the UI thread.
        mHandler = new Handler();

        progressBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    // The player is moved only when the user lets go of the thumb, passing the bar
                    // value, which seekBarOperation writes on a percentage scale.
                    @Override
                    public void onStopTrackingTouch(@NonNull SeekBar seekBar) {

                        try {

                            SongService.setprog(seekBar.getProgress());

                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });
    }

    /**
     * Static entry point for other classes to refresh the title, the repeat and shuffle icons and
     * the play or pause button together.
     */
    public static void changeUI() {

        updateUI();

        changeButton();

    }

    public void seekBarOperation() {

        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (SongService.mp != null) {

                    try {
                        // Multiplying before dividing keeps precision: 30000 ms of 120000 gives
                        // 3000000 / 120000 = 25. A zero duration throws, and the catch skips that
                        // tick.
                        progress = SongService.mp.getCurrentPosition() * 100
                                / SongService.mp.getDuration();


                        // Slot 0 holds the elapsed milliseconds and slot 1 the total; both are
                        // formatted by UtilFunctions.getDuration.
                        Integer[] values = { SongService.mp.getCurrentPosition(),
                                SongService.mp.getDuration(),
                                progress, };


                        textBufferDuration.setText(UtilFunctions
                                .getDuration(values[0]));

                        textDuration.setText(UtilFunctions
                                .getDuration(values[1]));

                        progressBar.setProgress(progress);

                    } catch (Exception e) {

                    }

                }

                try {

                    // Reschedules itself every second, whether or not a player exists, until onPause.
                    mHandler.postDelayed(this, 1000);

                } catch (Exception e) {

                }

            }
        });

    }

    @Override
    protected void onPause() {
        // The flag stays true while the activity is only paused; only onDestroy clears it.
        check_player_Activity = true;
        // Ends the progress chain; onResume starts it again.
        mHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // The title and icons are refreshed only while the song service runs, but the play or
        // pause button and the progress loop are updated on every resume.
        boolean isServiceRunning = UtilFunctions.isServiceRunning(
                SongService.class.getName(), getApplicationContext());

        if (isServiceRunning) {
            updateUI();
        }

        changeButton();

        // Each resume starts one loop and each pause removes all pending callbacks, so a pause and
        // resume cycle leaves one loop running.
        seekBarOperation();

        textNowPlaying.setSelected(true);
        check_player_Activity = true;
    }

    /**
     * Exactly one of play and pause is visible, chosen by SONG_PAUSED; an exception, such as
     * calling this before any instance has assigned the buttons, is swallowed.
     */
    public static void changeButton() {
        try {
            if (PlayerConstants.SONG_PAUSED) {
                btnPause.setVisibility(View.GONE);
                btnPlay.setVisibility(View.VISIBLE);

            } else {
                btnPause.setVisibility(View.VISIBLE);
                btnPlay.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the title at SONG_NUMBER from the active list. A repeatcount of 1 shows the repeat-one
     * icon, 2 shows the list icon, and any other value shows repeat off. An index beyond the list
     * is caught and printed, leaving the labels unchanged.
     */
    static void updateUI() {

        try {

            String songTitle;
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                songTitle = PlayerConstants.SHUFFLED_SONGS_LIST
                        .get(PlayerConstants.SONG_NUMBER).getTitle();
            } else {
                songTitle = PlayerConstants.SONGS_LIST
                        .get(PlayerConstants.SONG_NUMBER).getTitle();
            }

            textNowPlaying.setText(songTitle);
            nowplaying.setText(songTitle);

            if (PlayerConstants.repeatcount == 1) {
                repeat.setBackgroundResource(R.drawable.repeat_one);
            } else if (PlayerConstants.repeatcount == 2) {
                repeat.setBackgroundResource(R.drawable.reapeat_list);
            } else {
                repeat.setBackgroundResource(R.drawable.repeat_off);
            }
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                shuffle.setBackgroundResource(R.drawable.player_shuffle_on);
            } else {
                shuffle.setBackgroundResource(R.drawable.player_shuffle_off);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ShuffleClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            PlayerConstants.CLICK_SHUFFLE_BUTTON = false;

            // Switching modes keeps the same song current by finding its path in the other list.
            // For example, with shuffled [C, A, B], SONG_NUMBER 0 (C) and plain [A, B, C], turning
            // shuffle off sets SONG_NUMBER to 2. If the path is not found, the index is left as it
            // was.
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {

                PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                shuffle.setBackgroundResource(R.drawable.player_shuffle_off);
                adapter = new EnchantedPagerAdapter(context, PlayerConstants.SONGS_LIST);
                mViewPager.setAdapter(adapter);
                try {
                    String currentSongPath = PlayerConstants.SHUFFLED_SONGS_LIST
                            .get(PlayerConstants.SONG_NUMBER).getPath().toString();

                    for (int i = 0; i < PlayerConstants.SONGS_LIST.size(); i++) {
                        String normalSongPath = PlayerConstants.SONGS_LIST.get(i)
                                .getPath().toString();

                        if (currentSongPath.equals(normalSongPath)) {
                            PlayerConstants.SONG_NUMBER = i;
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);


            } else {
                PlayerConstants.PLAYER_SHUFFLE_Flag = true;

                // The list is reshuffled before the adapter wraps it, so the pages follow the new
                // order and the path search runs over that order.
                Collections.shuffle(PlayerConstants.SHUFFLED_SONGS_LIST);
                shuffle.setBackgroundResource(R.drawable.player_shuffle_on);
                adapter = new EnchantedPagerAdapter(context, PlayerConstants.SHUFFLED_SONGS_LIST);
                mViewPager.setAdapter(adapter);
                try {
                    String currentSongPath = PlayerConstants.SONGS_LIST
                            .get(PlayerConstants.SONG_NUMBER).getPath().toString();

                    for (int i = 0; i < PlayerConstants.SHUFFLED_SONGS_LIST.size(); i++) {
                        String shuffledSongPath = PlayerConstants.SHUFFLED_SONGS_LIST
                                .get(i).getPath().toString();

                        if (currentSongPath.equals(shuffledSongPath)) {
                            PlayerConstants.SONG_NUMBER = i;
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);

            }

        }
    }

    class RepeatClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each click cycles repeatcount through 0, 1, 2 and back to 0.
            PlayerConstants.repeatcount++;

            if (PlayerConstants.repeatcount == 1) {
                // Repeat-one loops the current track; without a player, only the counter changes
                // and the icon stays as it was.
                if (SongService.mp != null) {
                    SongService.mp.setLooping(true);
                    repeat.setBackgroundResource(R.drawable.repeat_one);
                }

            } else if (PlayerConstants.repeatcount == 2) {
                // Looping is cleared when leaving repeat-one, so the track no longer replays on
                // its own.
                if (SongService.mp != null && SongService.mp.isLooping()) {
                    SongService.mp.setLooping(false);
                }
                repeat.setBackgroundResource(R.drawable.reapeat_list);


            } else {
                PlayerConstants.repeatcount = 0;
                repeat.setBackgroundResource(R.drawable.repeat_off);
            }

        }
    }

    class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The application context is passed, so the control call is not tied to this
                // activity's lifetime.
                Controls.playControl(getApplicationContext());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    class PauseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                Controls.pauseControl(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onBackPressed() {
        check_player_Activity = true;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference means later callers see null rather than a destroyed
        // activity.
        context = null;
        check_player_Activity = false;


    }

    class NextClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Controls.nextControl(getApplicationContext());

                // A list of zero or one songs gets a notice after the skip, since there is no
                // other song to move to.
                if (PlayerConstants.SONGS_LIST.size() <= 1) {
                    Toast.makeText(AudioPlayerActivity.this,
                            R.string.one_song_in_list, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    class PreviousClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                Controls.previousControl(getApplicationContext());

                if (PlayerConstants.SONGS_LIST.size() <= 1) {
                    Toast.makeText(AudioPlayerActivity.this,
                            R.string.one_song_in_list, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }


}

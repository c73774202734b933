/*
 * Shows the player's song list with playback, repeat, shuffle and search controls. onCreate copies
 * PlayerConstants.SONGS_LIST into a full list and a display list, and the adapter shows the
 * display list. Typing starts AsyncTaskSearch, which filters the full list and copies the result
 * into the adapter. A row click maps the row back to an index in SONGS_LIST by path, stores it in
 * SONG_NUMBER and messages SONG_CHANGE_HANDLER. Static views and a static context let updateUI,
 * changeButton and changeUI work without an instance, and onDestroy nulls context and
 * customAdapter.
 */
package com.cynenex.musiceditor.player;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.player.adapter.CustomAdapter;
import com.cynenex.musiceditor.player.adapter.EnchantedPagerAdapter;
import com.cynenex.musiceditor.player.controls.Controls;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;
import com.cynenex.musiceditor.player.util.UtilFunctions;

import java.util.ArrayList;
import java.util.Collections;

public class AudioplayerList extends Activity {


    @NonNull
    String LOG_CLASS = "MainActivity";
    TextView textBufferDuration;
    TextView textDuration;
    /**
     * Static so the static methods updateUI and changeButton can reach them; they keep pointing at
     * this activity's views after it is destroyed, which is why those methods check context or
     * catch exceptions.
     */
    static TextView playingSong;
    static ImageView imageViewAlbumArt;
    static Button btnPause;
    static Button btnPlay;
    static Button btnPrevious;
    static Button btnNext;
    public static Button repeat, shuffle;
    public ListView mediaListView;
    LinearLayout mediaLayout;
    SeekBar progressBar;
    /**
     * position is copied from SONG_NUMBER in onCreate; progress is the percentage of the current
     * track played, computed by ProgressUpdater.
     */
    int position, progress;
    /**
     * Created in getViews; carries the self-reposting ProgressUpdater chain, which onPause
     * removes.
     */
    Handler mHandler;
    private Button back_from_playerlist_btn;
    private EditText player_list_edittxt;
    private Button player_list_search_btn;
    @Nullable
    public static AudioplayerList context;
    @Nullable
    public static CustomAdapter customAdapter;
    /**
     * Index of the last clicked row in the possibly filtered list, not an index into SONGS_LIST.
     */
    public int player_list_selected_position = 0;
    @NonNull
    public ArrayList<MediaItem> player_song_list = new ArrayList<MediaItem>();
    @NonNull
    private ArrayList<MediaItem> player_song_list_search = new ArrayList<MediaItem>();
    @NonNull
    public ArrayList<MediaItem> player_song_list_temp = new ArrayList<MediaItem>();
    /**
     * Only one search task runs at a time. It is cleared when a search starts and set again in
     * onPostExecute. Text typed meanwhile only updates search_text, and onPostExecute then
     * searches for it.
     */
    private boolean search_ready_flag = true;
    @NonNull
    private String search_text = "";
    @NonNull
    private Handler searchhandler = new Handler();


    @Nullable
    static MediaItem data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = PlayerConstants.SONG_NUMBER;

        setContentView(R.layout.activity_song_list);
        // Must be set before init, because setListItems passes context to the CustomAdapter
        // constructor.
        context = this;

        init();


    }

    private void init() {
        // Runs first because setListeners and the playingSong line below use the views it finds.
        getViews();

        setListeners();
        // Selecting the TextView lets a marquee, if the layout sets one, scroll a long title.
        playingSong.setSelected(true);
        setListItems();


    }

    private void setListItems() {
        try {
            // Two separate copies: player_song_list stays complete while player_song_list_temp is
            // what the adapter shows and search replaces.
            player_song_list.addAll(PlayerConstants.SONGS_LIST);
            player_song_list_temp.addAll(PlayerConstants.SONGS_LIST);
            customAdapter = new CustomAdapter(context,
                    R.layout.player_list_adapter_view, player_song_list_temp);
            this.mediaListView.setAdapter(customAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void getViews() {
        playingSong = (TextView) findViewById(R.id.textNowPlaying);
        this.mediaListView = (ListView) findViewById(R.id.listViewMusic);
        this.mediaLayout = (LinearLayout) findViewById(R.id.linearLayoutMusicList);

        this.btnPause = (Button) findViewById(R.id.btnPause);
        this.btnPlay = (Button) findViewById(R.id.btnPlay);
        this.progressBar = (SeekBar) findViewById(R.id.progressBar);
        this.textBufferDuration = (TextView) findViewById(R.id.textBufferDuration);
        this.textDuration = (TextView) findViewById(R.id.textDuration);

        this.btnNext = (Button) findViewById(R.id.btnNext);
        this.btnPrevious = (Button) findViewById(R.id.btnPrevious);
        this.repeat = (Button) findViewById(R.id.repeatBtn);
        this.shuffle = (Button) findViewById(R.id.shuffleBtn);
        this.player_list_edittxt = (EditText) findViewById(R.id.player_list_edittext);
        this.back_from_playerlist_btn = (Button) findViewById(R.id.back_from_playerlist);
        this.player_list_search_btn = (Button) findViewById(R.id.player_searching_button);

        mHandler = new Handler();

        // The seek listener acts only when the user releases the thumb.
        this.progressBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

        this.player_list_search_btn.setOnClickListener(new
                                                               SearchButtonClickListener());
        this.back_from_playerlist_btn.setOnClickListener(new
                                                                 BackButtonClickListener());
        // Each edit of the search box goes through searchTextWatcher, which starts or queues a
        // search.
        this.player_list_edittxt.addTextChangedListener(searchTextWatcher);
    }


    /**
     * ProgressUpdater reposts itself every 1000 ms on mHandler, so one call keeps the bar
     * updating until onPause removes it.
     */
    public void seekBarOperation() {
        // Called from onResume on the UI thread, so the first update runs at once and later ones
        // come from mHandler.
        runOnUiThread(new ProgressUpdater());
    }


    private void setListeners() {
        this.mediaListView.setOnItemClickListener(new SongItemClickListener());
        btnPlay.setOnClickListener(new PlayButtonClickListener());
        btnPause.setOnClickListener(new PauseButtonClickListener());

        btnNext.setOnClickListener(new NextButtonClickListener());
        btnPrevious.setOnClickListener(new PreviousButtonClickListener());
        // Each press moves repeatcount through 0, 1, 2 and back to 0. At 1 the current track loops
        // and the repeat_one icon shows; at 2 looping is turned off and the list icon shows; the
        // third press resets the count to 0 with the off icon. If mp is null at 1, the count still
        // becomes 1 but the icon does not change.
        repeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PlayerConstants.repeatcount++;
                if (PlayerConstants.repeatcount == 1) {
                    if (SongService.mp != null) {
                        SongService.mp.setLooping(true);
                        repeat.setBackgroundResource(R.drawable.repeat_one);

                    }
                } else if (PlayerConstants.repeatcount == 2) {

                    repeat.setBackgroundResource(R.drawable.reapeat_list);
                    if (SongService.mp != null
                            && SongService.mp.isLooping()) {
                        SongService.mp.setLooping(false);
                    }

                } else {

                    PlayerConstants.repeatcount = 0;
                    repeat.setBackgroundResource(R.drawable.repeat_off);
                }

            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PlayerConstants.CLICK_SHUFFLE_BUTTON = false;

                // Turning shuffle off: the pager gets the plain list, and SONG_NUMBER, which
                // indexed the shuffled list, is mapped back by path.
                if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                    PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                    AudioPlayerActivity.adapter = new EnchantedPagerAdapter(AudioPlayerActivity.context,
                            PlayerConstants.SONGS_LIST);
                    AudioPlayerActivity.mViewPager.setAdapter(AudioPlayerActivity.adapter);
                    shuffle.setBackgroundResource(R.drawable.player_shuffle_off);

                    try {
                        // find the current song's position in the unshuffled list
                        String current_song_from_shuffle_list = PlayerConstants.SHUFFLED_SONGS_LIST
                                .get(PlayerConstants.SONG_NUMBER).getPath()
                                .toString();
                        for (int j = 0; j < PlayerConstants.SONGS_LIST.size(); j++) {
                            if (current_song_from_shuffle_list
                                    .equals(PlayerConstants.SONGS_LIST.get(j)
                                            .getPath().toString())) {
                                PlayerConstants.SONG_NUMBER = j;
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AudioPlayerActivity.mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);
                    AudioPlayerActivity.mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);

                } else {
                    // Turning shuffle on reorders SHUFFLED_SONGS_LIST in place, so each press
                    // gives a new order. SONG_NUMBER still indexes SONGS_LIST here and is remapped
                    // by path: a song at index 3 that lands at index 0 gives SONG_NUMBER 0.
                    PlayerConstants.PLAYER_SHUFFLE_Flag = true;
                    Collections.shuffle(PlayerConstants.SHUFFLED_SONGS_LIST);
                    shuffle.setBackgroundResource(R.drawable.player_shuffle_on);
                    AudioPlayerActivity.adapter = new EnchantedPagerAdapter(AudioPlayerActivity.context,
                            PlayerConstants.SHUFFLED_SONGS_LIST);
                    AudioPlayerActivity.mViewPager.setAdapter(AudioPlayerActivity.adapter);

                    try {
                        // find the current song's position in the shuffled list
                        String current_song = PlayerConstants.SONGS_LIST
                                .get(PlayerConstants.SONG_NUMBER).getPath()
                                .toString();
                        for (int j = 0; j < PlayerConstants.SHUFFLED_SONGS_LIST
                                .size(); j++) {
                            if (current_song
                                    .equals(PlayerConstants.SHUFFLED_SONGS_LIST
                                            .get(j).getPath().toString())) {
                                PlayerConstants.SONG_NUMBER = j;
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AudioPlayerActivity.mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateUI runs only while SongService is running, but the buttons and the progress chain
        // start every time; any exception is swallowed.
        try {
            if (UtilFunctions.isServiceRunning(SongService.class.getName(),
                    getApplicationContext())) {
                updateUI();

            }
            changeButton();
            seekBarOperation();
        } catch (Exception e) {
        }
    }

    /**
     * Takes the current item from the list that matches the shuffle mode, sets the repeat and
     * shuffle icons from PlayerConstants, then shows the title. Any exception, such as SONG_NUMBER
     * being out of range, silently skips the rest, leaving icons and title as they were.
     */
    public static void updateUI() {
        try {
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                data = PlayerConstants.SHUFFLED_SONGS_LIST
                        .get(PlayerConstants.SONG_NUMBER);

            } else {
                data = PlayerConstants.SONGS_LIST
                        .get(PlayerConstants.SONG_NUMBER);
            }

            if (PlayerConstants.repeatcount == 1) {
                // A null context means the activity was destroyed, so the static buttons belong to
                // discarded views and are skipped.
                if (context != null)
                    repeat.setBackgroundResource(R.drawable.repeat_one);
            } else if (PlayerConstants.repeatcount == 2) {
                if (context != null)
                    repeat.setBackgroundResource(R.drawable.reapeat_list);
            } else {
                if (context != null)
                    repeat.setBackgroundResource(R.drawable.repeat_off);
            }
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                if (context != null)
                    shuffle.setBackgroundResource(R.drawable.player_shuffle_on);
            } else {
                if (context != null)
                    shuffle.setBackgroundResource(R.drawable.player_shuffle_off);
            }

            playingSong.setText(data.getTitle());
        } catch (Exception e) {
        }
    }

    public static void changeButton() {
        try {
            // Exactly one of Play and Pause is visible: Play while SONG_PAUSED is true, Pause
            // otherwise.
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

    public static void changeUI() {
        updateUI();
        changeButton();
    }


    /**
     * The position argument indexes the adapter's current list, which may be filtered, so the
     * clicked song is found in SONGS_LIST by path. A click while shuffled first turns shuffle off
     * and gives the pager the plain list, since SONG_NUMBER is set as a SONGS_LIST index.
     */
    class SongItemClickListener implements ListView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view,
                                int player_list_selected_position, long id) {
            if (PlayerConstants.PLAYER_SHUFFLE_Flag) {
                PlayerConstants.PLAYER_SHUFFLE_Flag = false;
                AudioPlayerActivity.adapter = new EnchantedPagerAdapter(AudioPlayerActivity.context,
                        PlayerConstants.SONGS_LIST);
                AudioPlayerActivity.mViewPager.setAdapter(AudioPlayerActivity.adapter);
                try {
                    // Items whose getFalg() is true leave SONG_NUMBER and current_song_path
                    // unchanged, yet the code below still clears the pause flag and sends the
                    // change message.
                    if (!customAdapter.listOfSongs.get(player_list_selected_position).getFalg())
                    {
                        String clicked_song_path = customAdapter.listOfSongs
                                .get(player_list_selected_position).getPath().toString();
                        for (int j = 0; j < PlayerConstants.SONGS_LIST.size(); j++) {
                            if (clicked_song_path
                                    .equals(PlayerConstants.SONGS_LIST.get(j).getPath().toString())) {
                                PlayerConstants.SONG_NUMBER = j;
                                CustomAdapter.current_song_path = clicked_song_path;
                                break;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    if (!customAdapter.listOfSongs.get(player_list_selected_position).getFalg())
                    {
                        String clicked_song_path = customAdapter.listOfSongs
                                .get(player_list_selected_position).getPath().toString();
                        for (int j = 0; j < PlayerConstants.SONGS_LIST.size(); j++) {
                            if (clicked_song_path
                                    .equals(PlayerConstants.SONGS_LIST.get(j)
                                            .getPath().toString())) {
                                CustomAdapter.current_song_path = clicked_song_path;
                                PlayerConstants.SONG_NUMBER = j;
                                break;
                            }

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The parameter shadows the field, so the field is reached through
            // AudioplayerList.this.
            AudioplayerList.this.player_list_selected_position = player_list_selected_position;

            // Cleared before changeButton so Pause shows after a row click.
            PlayerConstants.SONG_PAUSED = false;
            try {
                // The pager moves only when the player activity's pager and context are both
                // non-null.
                if (AudioPlayerActivity.mViewPager != null && AudioPlayerActivity.context != null)
                    AudioPlayerActivity.mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);
                // An empty message signals the change, so SONG_NUMBER must already be set when it
                // is sent.
                if (PlayerConstants.SONG_CHANGE_HANDLER != null)
                    PlayerConstants.SONG_CHANGE_HANDLER
                            .sendMessage(PlayerConstants.SONG_CHANGE_HANDLER
                                    .obtainMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            changeButton();

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Ends the ProgressUpdater chain; onResume starts it again.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the static references to this instance; updateUI relies on context being null
        // after this.
        customAdapter = null;
        context = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();


    }

    //class AsyncTaskSearch is for searching from play list using adapter
    private class AsyncTaskSearch extends AsyncTask<String, String, String> {
        private String keyword = "";

        public AsyncTaskSearch(String keyword) {
            this.keyword = keyword;
            execute();
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        /**
         * Case-insensitive prefix match on title, album or artist: "the" matches the title "The
         * Wall". A field shorter than the keyword does not match. A null field throws, and that
         * item is skipped without checking the fields after it. An empty keyword restores the full
         * list.
         */
        @NonNull
        @Override
        protected String doInBackground(String... params) {

            try {
                // A non-empty keyword filters; an empty one restores the full list.
                if (keyword.toString().length() > 0) {
                    String keyword = this.keyword.toString();
                    player_song_list_search.clear();
                    for (int i = 0; i < player_song_list.size(); i++) {
                        MediaItem mediaItem = player_song_list.get(i);
                        // Items whose getFalg() is true never appear in search results.
                        if (!mediaItem.getFalg()) {
                            try {
                                if (mediaItem.getTitle()
                                        .regionMatches(true, 0, keyword, 0, keyword.length())
                                        || mediaItem.getAlbum()
                                        .regionMatches(true, 0, keyword, 0, keyword.length())
                                        || mediaItem.getArtist()
                                        .regionMatches(true, 0, keyword, 0, keyword.length()))

                                {
                                    player_song_list_search.add(mediaItem);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    // From here player_song_list_temp refers to the search list, so both names
                    // share one list.
                    player_song_list_temp = player_song_list_search;
                } else {
                    try {
                        // Refills the display list from the untouched full list when the box is
                        // emptied.
                        player_song_list_temp.clear();
                        player_song_list_temp.addAll(player_song_list);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
            } catch (Exception e) {
            }
            return "";
        }

        /**
         * Runs on the UI thread. It replaces the adapter's contents with the result, then searches
         * again if the text changed meanwhile, otherwise allows the next search.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                // Replaces the adapter's rows with the result, then redraws them.
                customAdapter.listOfSongs.clear();
                customAdapter.listOfSongs.addAll(player_song_list_temp);
                customAdapter.notifyDataSetChanged();
                // If the user typed "ab", a search for "a" is still running and search_text is now
                // "ab", so the flag stays false and a search for "ab" starts; when that one
                // finishes with the text unchanged, the flag becomes true.
                search_ready_flag = search_text.equals(keyword);
                if (!search_ready_flag)
                    new AsyncTaskSearch(search_text);
            } catch (Exception e) {
            }

        }
    }


    @NonNull
    private TextWatcher searchTextWatcher = new TextWatcher() {

        // Always records the text, but starts a search only when none is running.
        public void afterTextChanged(@NonNull Editable editable) {
            search_text = editable.toString();
            Log.e("searching", "=" + search_text);
            if (search_ready_flag == true) {
                // The search starts from a posted runnable rather than directly inside the
                // callback.
                searchhandler.post(new SearchRunnable());
            }


        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }


        class SearchRunnable implements Runnable {
            @Override
            public void run() {
                // Cleared before the task starts, so keystrokes during the search only update
                // search_text.
                search_ready_flag = false;
                Log.e("searching", "=" + search_text);
                new AsyncTaskSearch(search_text);


            }
        }

    };


    /**
     * Runs the play control, then warns when the list has one song or none.
     */
    class PlayButtonClickListener implements View.OnClickListener {
        public void onClick(View src) {
            try {
                Controls.playControl(getApplicationContext());
                if (PlayerConstants.SONGS_LIST.size() <= 1)
                    Toast.makeText(AudioplayerList.this, R.string.one_song_in_list, Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    class PauseButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View src) {
            try {
                // Exceptions from the control are printed, and the buttons are left as they were.
                Controls.pauseControl(getApplicationContext());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    class NextButtonClickListener implements View.OnClickListener {
        public void onClick(View src) {
            try {
                // As with play, the control runs first and the warning appears when SONGS_LIST has
                // at most one song.
                Controls.nextControl(getApplicationContext());
                if (PlayerConstants.SONGS_LIST.size() <= 1)
                    Toast.makeText(AudioplayerList.this, R.string.one_song_in_list, Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }


    class PreviousButtonClickListener implements View.OnClickListener {
        public void onClick(View src) {

            try {
                // Same pattern as next: the control first, then the warning for a list of zero or
                // one songs.
                Controls.previousControl(getApplicationContext());
                if (PlayerConstants.SONGS_LIST.size() <= 1)
                    Toast.makeText(AudioplayerList.this, R.string.one_song_in_list, Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    class SearchButtonClickListener implements View.OnClickListener {
        public void onClick(View src) {
            // Swaps the back button for the search box.
            back_from_playerlist_btn.setVisibility(View.GONE);
            player_list_edittxt.setVisibility(View.VISIBLE);
        }
    }


    class BackButtonClickListener implements View.OnClickListener {
        public void onClick(View src) {
            finish();
        }
    }


    class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            // Seeks only on release, passing the bar's value, which ProgressUpdater sets as a
            // percentage of the track.
            SongService.setprog(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int pos, boolean flag) {
        }
    }

    /**
     * Computes progress as position * 100 / duration with int arithmetic: 45,000 of 180,000 gives
     * 25. A zero duration throws, and the catch leaves the texts and bar unchanged. The repost
     * sits outside the null check, so the chain keeps running with no player until onPause removes
     * it.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            if (SongService.mp != null) {
                try {
                    progress = (SongService.mp.getCurrentPosition() * 100)
                            / SongService.mp.getDuration();
                    // Holds current position, duration and percentage; the first two are shown as
                    // text.
                    Integer[] args = new Integer[3];
                    args[0] = SongService.mp.getCurrentPosition();
                    args[1] = SongService.mp.getDuration();
                    args[2] = progress;
                    textBufferDuration.setText(UtilFunctions
                            .getDuration(args[0]));
                    textDuration.setText(UtilFunctions.getDuration(args[1]));
                    progressBar.setProgress(progress);
                } catch (Exception e) {
                }
            }
            // Reposting itself is what repeats the update every second.
            mHandler.postDelayed(this, 1000);
        }
    }
}

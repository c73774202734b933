package com.cynenex.musiceditor.player.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.AudioplayerList;
import com.cynenex.musiceditor.player.adapter.CustomAdapter;
import com.cynenex.musiceditor.player.util.MediaItem;
import com.cynenex.musiceditor.player.util.PlayerConstants;

import java.util.ArrayList;

/**
 * Plays the songs of the player. Starting it plays the active list's SONG_NUMBER; so does every
 * message to PlayerConstants.SONG_CHANGE_HANDLER. At the end of a song repeatcount decides: 1
 * plays it again, 2 goes on to the next song and from the last back to the first, 0 goes on to
 * the next song and stops after the last.
 */
public class SongService extends Service implements MediaPlayer.OnCompletionListener {
    /** The player while the service runs, null otherwise. */
    @Nullable
    public static MediaPlayer mp;

    @Override
    public void onCreate() {
        super.onCreate();
        mp = new MediaPlayer();
        mp.setOnCompletionListener(this);
        PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                playSong();
                return true;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        playSong();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Seeks to the given percentage of the song. */
    public static void setprog(int percent) {
        if (mp != null) {
            mp.seekTo((int) ((long) mp.getDuration() * percent / 100));
        }
    }

    private static ArrayList<MediaItem> activeList() {
        return PlayerConstants.PLAYER_SHUFFLE_Flag ? PlayerConstants.SHUFFLED_SONGS_LIST
                : PlayerConstants.SONGS_LIST;
    }

    private void playSong() {
        try {
            mp.reset();
            mp.setDataSource(activeList().get(PlayerConstants.SONG_NUMBER).getPath());
            mp.prepare();
            // reset() clears looping, so repeat-one is applied again to each song.
            mp.setLooping(PlayerConstants.repeatcount == 1);
            mp.start();
            PlayerConstants.SONG_PAUSED = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshScreens();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        int size = activeList().size();
        if (PlayerConstants.repeatcount == 1) {
            playSong();
        } else if (PlayerConstants.repeatcount == 2 || PlayerConstants.SONG_NUMBER < size - 1) {
            PlayerConstants.SONG_NUMBER = (PlayerConstants.SONG_NUMBER + 1) % size;
            playSong();
        } else {
            PlayerConstants.SONG_PAUSED = true;
            refreshScreens();
        }
    }

    /** Shows the active song and the play state on the player screens that are open. */
    private static void refreshScreens() {
        try {
            CustomAdapter.current_song_path = activeList().get(PlayerConstants.SONG_NUMBER).getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (AudioPlayerActivity.context != null) {
            AudioPlayerActivity.changeUI();
            AudioPlayerActivity.mViewPager.setCurrentItem(PlayerConstants.SONG_NUMBER);
        }
        if (AudioplayerList.context != null) {
            AudioplayerList.changeUI();
            if (AudioplayerList.customAdapter != null) {
                AudioplayerList.customAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        PlayerConstants.SONG_CHANGE_HANDLER = null;
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }
}

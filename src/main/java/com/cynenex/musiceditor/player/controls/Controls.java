/*
 * Static handlers that change the shared PlayerConstants state and SongService's player, then
 * refresh the buttons on any player screen that is open. Play and pause act on SongService.mp
 * directly. Next and previous move SONG_NUMBER within whichever list the shuffle flag selects.
 */
package com.cynenex.musiceditor.player.controls;

import android.content.Context;
import android.content.Intent;

import com.cynenex.musiceditor.player.AudioPlayerActivity;
import com.cynenex.musiceditor.player.AudioplayerList;
import com.cynenex.musiceditor.player.service.SongService;
import com.cynenex.musiceditor.player.util.PlayerConstants;

/**
 * The player's transport buttons. Next and previous wrap around the active list and have
 * SongService play the new SONG_NUMBER, starting the service when it is not running.
 */
public class Controls {

    public static void playControl(Context context) {
        PlayerConstants.SONG_PAUSED = false;
        // mp is null while the service is not running. Starting the service plays the current
        // SONG_NUMBER.
        if (SongService.mp == null) {
            context.startService(new Intent(context, SongService.class));
        } else {
            SongService.mp.start();
        }
        changeButtons();
    }

    public static void pauseControl(Context context) {
        if (SongService.mp != null && SongService.mp.isPlaying()) {
            SongService.mp.pause();
        }
        // The paused state is recorded even when nothing was playing.
        PlayerConstants.SONG_PAUSED = true;
        changeButtons();
    }

    public static void nextControl(Context context) {
        changeSong(context, 1);
    }

    public static void previousControl(Context context) {
        changeSong(context, -1);
    }

    private static void changeSong(Context context, int step) {
        // The size comes from the list that SONG_NUMBER indexes under the current shuffle flag.
        int size = PlayerConstants.PLAYER_SHUFFLE_Flag ? PlayerConstants.SHUFFLED_SONGS_LIST.size()
                : PlayerConstants.SONGS_LIST.size();
        // With an empty list, SONG_NUMBER is left alone and a modulo by zero is avoided.
        if (size <= 0) {
            return;
        }
        // Adding size keeps the sum non-negative before %. With size 5: from 0 with step −1,
        // (0−1+5)%5 = 4, the last song; from 4 with step 1, (4+1+5)%5 = 0.
        PlayerConstants.SONG_NUMBER = (PlayerConstants.SONG_NUMBER + step + size) % size;
        PlayerConstants.SONG_PAUSED = false;
        // The handler is null when the service is not running. Starting the service then plays the
        // new number.
        if (PlayerConstants.SONG_CHANGE_HANDLER != null) {
            PlayerConstants.SONG_CHANGE_HANDLER.sendMessage(PlayerConstants.SONG_CHANGE_HANDLER.obtainMessage());
        } else {
            context.startService(new Intent(context, SongService.class));
        }
    }

    private static void changeButtons() {
        // A non-null static context is taken to mean that screen is open.
        if (AudioPlayerActivity.context != null) {
            AudioPlayerActivity.changeButton();
        }
        if (AudioplayerList.context != null) {
            AudioplayerList.changeButton();
        }
    }
}

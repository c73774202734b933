package com.cynenex.musiceditor.player.util;

import android.os.Handler;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * Player state shared by the player screens, the controls and SongService. SONG_NUMBER indexes
 * SHUFFLED_SONGS_LIST while PLAYER_SHUFFLE_Flag is set, otherwise SONGS_LIST.
 */
public class PlayerConstants {
    public static ArrayList<MediaItem> SONGS_LIST = new ArrayList<MediaItem>();
    public static ArrayList<MediaItem> SHUFFLED_SONGS_LIST = new ArrayList<MediaItem>();
    public static int SONG_NUMBER = 0;
    public static boolean SONG_PAUSED = true;
    public static boolean PLAYER_SHUFFLE_Flag = false;
    public static boolean CLICK_SHUFFLE_BUTTON = false;
    /** 0 repeat off, 1 repeat the song, 2 repeat the list. */
    public static int repeatcount = 0;
    /**
     * Created by SongService while it runs. Any message plays the active list's SONG_NUMBER and
     * refreshes the open player screens.
     */
    @Nullable
    public static Handler SONG_CHANGE_HANDLER;
}

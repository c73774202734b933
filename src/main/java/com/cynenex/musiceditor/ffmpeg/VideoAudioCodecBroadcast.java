package com.cynenex.musiceditor.ffmpeg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynenex.musiceditor.StaticVariableClass;

/**
 * Hears the answer of CheckAudioCodecInsideVideo (action
 * com.cynenex.musiceditor.videoToAudioCodecBroadcast): on status "sucess" it keeps the audio codec
 * found in the video, on "fall" it keeps none. Either way the probe is over, so the progress
 * dialog the converter showed for it is dismissed.
 */
public class VideoAudioCodecBroadcast extends BroadcastReceiver {
    /**
     * The audio codec of the video being converted ("aac", "amr", "mp3", ...), null when the probe
     * found none it can copy.
     */
    public static String audio_codec_inside_video;

    @Override
    public void onReceive(Context context, Intent intent) {
        String status = intent.getStringExtra("status");
        if ("sucess".equals(status)) {
            audio_codec_inside_video = intent.getStringExtra("audio_codec");
        } else if ("fall".equals(status)) {
            audio_codec_inside_video = null;
        }
        if (StaticVariableClass.progressDialog != null && StaticVariableClass.progressDialog.isShowing()) {
            StaticVariableClass.progressDialog.dismiss();
        }
    }
}

package com.cynenex.musiceditor;

import android.content.Context;

import java.util.List;

/**
 * Spinner of the video-to-audio output ("Copy (codec)" or mp3).
 */
public class CusAdapterSpinerAudioCodec extends SpinnerRowAdapter {
    public CusAdapterSpinerAudioCodec(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}

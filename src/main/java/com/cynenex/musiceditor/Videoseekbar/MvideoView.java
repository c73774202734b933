package com.cynenex.musiceditor.Videoseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video preview of the video-to-mp3 screen: a plain VideoView that layouts can name.
 */
public class MvideoView extends VideoView {

    public MvideoView(Context context) {
        super(context);
    }

    public MvideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

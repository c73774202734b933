package com.cynenex.musiceditor.mewave2;

/**
 * The trim editor for wav files: the same screen, statics included (ring_context, song_type, ...
 * are the ones of the mewaveformseekbar editor).
 */
public class RingdroidEditActivity extends com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity {
}

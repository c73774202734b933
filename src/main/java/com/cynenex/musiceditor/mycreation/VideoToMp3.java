package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/VideoToAudio. */
public class VideoToMp3 extends CreationFragment {
    @Override
    String folder() {
        return "VideoToAudio";
    }
}

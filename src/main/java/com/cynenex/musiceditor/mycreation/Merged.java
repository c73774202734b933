package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/Merged. */
public class Merged extends CreationFragment {
    @Override
    String folder() {
        return "Merged";
    }
}

package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/Mixed. */
public class Mixing extends CreationFragment {
    @Override
    String folder() {
        return "Mixed";
    }
}

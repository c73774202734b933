package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/Trimmed. */
public class Trim extends CreationFragment {
    @Override
    String folder() {
        return "Trimmed";
    }
}

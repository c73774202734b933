package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/Format Conversion. */
public class ConvertFormateFragment extends CreationFragment {
    @Override
    String folder() {
        return "Format Conversion";
    }
}

package com.cynenex.musiceditor.mycreation;

/** The files of AudioEditor/MetadataChanged. */
public class TagEditor extends CreationFragment {
    @Override
    String folder() {
        return "MetadataChanged";
    }
}

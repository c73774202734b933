package com.cynenex.musiceditor.megallery;

/**
 * A clip picked for merging: its path (the segment name) and an id.
 */
public class Ig_CustomListCutInfo {
    private String segmentname;
    private int id;

    public Ig_CustomListCutInfo(String segmentname, int id) {
        this.segmentname = segmentname;
        this.id = id;
    }

    public String getSegmentname() {
        return segmentname;
    }
}

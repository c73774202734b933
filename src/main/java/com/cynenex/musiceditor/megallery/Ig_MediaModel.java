package com.cynenex.musiceditor.megallery;

/**
 * One video or image of the gallery grid: its file path and whether it is selected.
 */
public class Ig_MediaModel {
    public String url;
    public boolean status;

    public Ig_MediaModel(String url, boolean status) {
        this.url = url;
        this.status = status;
    }
}

package com.cynenex.musiceditor.player.util;

/**
 * One song of the device's library. An item whose getFalg() is true is not a song: its
 * getObject() is a ready-made row View for the song list.
 */
public class MediaItem {
    private String title;
    private String artist;
    private String album;
    private String path;
    private long albumId;
    private long duration;
    private boolean falg;
    private Object object;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    /** Length in milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean getFalg() {
        return falg;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return title;
    }
}

package com.cynenex.musiceditor.megallery;

/**
 * One media folder (bucket) of the device: its MediaStore bucket id and name, and the path of
 * one of its files, shown as the folder's picture. Two entries are equal when their bucket ids
 * are, so a folder appears once in the list.
 */
public class Ig_BucketEntry {
    public int id;
    public String name;
    public String path;
    public boolean selected;

    public Ig_BucketEntry(int id, String name, String path, boolean selected) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Ig_BucketEntry && ((Ig_BucketEntry) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}

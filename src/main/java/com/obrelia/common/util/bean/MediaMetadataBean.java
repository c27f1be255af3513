/*
 * A mutable holder for one audio file's metadata, filled field by field through setters and read
 * back through getters.
 */
package com.obrelia.common.util.bean;

import android.graphics.Bitmap;

/**
 * The metadata of one audio file. A new bean has no texts, duration 0 and no cover.
 */
public class MediaMetadataBean {

    private String filepath;
    private String title;
    private String album;
    private String artist;
    /**
     * A plain int with no unit conversion or range check.
     */
    private int duration;
    /**
     * Holds the Bitmap reference as given; the setter makes no copy.
     */
    private Bitmap albumCoverImage;

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Bitmap getAlbumCoverImage() {
        return albumCoverImage;
    }

    public void setAlbumCoverImage(Bitmap albumCoverImage) {
        this.albumCoverImage = albumCoverImage;
    }
}

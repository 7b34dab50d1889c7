/*
 * Holds one channel's display and stream fields as a Serializable bean. The player reads the
 * artist, title, genre and image fields for session metadata and reads url to build the media
 * source.
 */
package com.pelrivo.automotiveutils.models;

import java.io.Serializable;

public class ChannelModel implements Serializable {
    /**
     * Every field except url starts as an empty string, so those getters never return null unless
     * a setter stores null; url stays null until setUrl runs.
     */
    private String title = "", artist = "", uId = "", url, genre = "", imageUrl = "", key = "";

    public String getArtist() {
        return artist;
    }

    public String getGenre() {
        return genre;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getuId() {
        return uId;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setKey(String k) {
        this.key = k;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }
}

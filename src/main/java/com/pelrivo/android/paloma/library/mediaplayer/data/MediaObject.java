/*
 * Holds a title, an artist and a media URL and exposes them through the MediaDataObject interface;
 * PlayerBuilder fills it with an item's title, subtitle and raw link.
 */
package com.pelrivo.android.paloma.library.mediaplayer.data;

import com.pelrivo.media.library.service.helper.MediaDataObject;

public class MediaObject implements MediaDataObject{
    /********************
     * PREDEFINED DATA FIELDS
     ********************/

    private String title = null;
    private String artist = null;
    /**
     * Starts as an empty string, but the constructor overwrites it with whatever is passed,
     * including null.
     */
    private String mediaURL = "";

    /****************************************
     * public method
     ****************************************/



    public MediaObject(String title, String artist, String mediaURL) {
        this.title = title;
        this.artist = artist;
        this.mediaURL = mediaURL;
    }

    /****************************************
     * getter & setter
     ****************************************/

    @Override
    public String getArtist() {
        return artist;
    }

    @Override
    public String getMediaURL() {
        return mediaURL;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns an empty string rather than null as the log text.
     */
    @Override
    public String getLog() {
        return "";
    }
}

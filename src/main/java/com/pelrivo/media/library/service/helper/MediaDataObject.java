package com.pelrivo.media.library.service.helper;

/**
 * Describes the media handed to ExoPlayerService with its MediaInfos: title, artist, the media's
 * URL and a log text.
 */
public interface MediaDataObject {

    String getTitle();

    String getArtist();

    String getMediaURL();

    String getLog();
}

/*
 * Maps a playable entry onto a cast MediaData object for remote playback. Live streams use the
 * "mp3hq" value as the stream URL, while podcasts use "link" and build their title and description
 * from several fields. Both builders set the same fixed stream type, content type, media type,
 * playback rate and autoplay.
 */
package com.pelrivo.android.paloma.library.util;

import com.konsole.caster.MediaData;
import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;

/**
 * Hilfsklasse um die Daten für den Chromecast Übertragung aufzubereiten
 */
public class GetMetaDataChromeCast {


    /**
     * The two branches differ only in the thumbnail. An empty "picplayer" value selects a fixed
     * fallback image URL; otherwise that value itself is the thumbnail. Title and description both
     * come from the playable's name.
     */
    public static MediaData createSampleMediaData(PlayableDataObject playable) {
        if (playable.getValue("picplayer").equalsIgnoreCase("")) {
            return new MediaData.Builder(playable.getValue("mp3hq"))
                    .setStreamType(1)
                    .setContentType("audio/mpeg")
                    .setMediaType(3)
                    .setTitle(playable.getName())
                    .setDescription(playable.getName())
                    .setThumbnailUrl("https://static.radio.de/images/broadcasts/04/3a/4463/2/c300.png")
                    .setPlaybackRate(1.0)
                    .setAutoPlay(true)
                    .build();
        } else {
            return new MediaData.Builder(playable.getValue("mp3hq"))
                    .setStreamType(1)
                    .setContentType("audio/mpeg")
                    .setMediaType(3)
                    .setTitle(playable.getName())
                    .setDescription(playable.getName())
                    .setThumbnailUrl(playable.getValue("picplayer"))
                    .setPlaybackRate(1.0)
                    .setAutoPlay(true)
                    .build();
        }
    }

    /**
     * The title joins the "name" and "text" values with one space. The description and thumbnail
     * come from the "description" and "cover" values.
     */
    public static MediaData createSampleMediaDataPodCast(PlayableDataObject playable) {
        return new MediaData.Builder(playable.getValue("link"))
                .setStreamType(1)
                .setContentType("audio/mpeg")
                .setMediaType(3)
                .setTitle("" + playable.getValue("name") + " " + playable.getValue("text"))
                .setDescription(playable.getValue("description"))
                .setThumbnailUrl(playable.getValue("cover"))
                .setPlaybackRate(1.0)
                .setAutoPlay(true)
                .build();
    }
}

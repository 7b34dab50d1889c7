package com.pelrivo.android.paloma.library.mediaplayer.state;

/**
 * Names the kinds of playable stream; each constant's integer id follows declaration order from
 * zero.
 */
public enum StreamType {

    UNSET(0), LIVE(1), NEWS(2), PODCAST_GROUP(3), PODCAST(4), BROADCAST(5), PARTIAL(6), LOCAL(7);

    private int typeId;

    StreamType(int typeId) {
        this.typeId = typeId;
    }
}

/*
 * Names three live stream variants, each with an integer id.
 */
package com.pelrivo.android.paloma.library.mediaplayer.state;

public enum LiveStreamType {
    HQ(0), LQ(1), DAB(2);

    private int typeId;

    LiveStreamType(int typeId) {
        this.typeId = typeId;
    }
}

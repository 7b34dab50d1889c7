package com.pelrivo.android.paloma.library.mediaplayer.state;

/**
 * Names three player variants, each with an integer id.
 */
public enum PlayerType {
    VIEW_ONLY(0), PARTIAL(1), FULL(2);

    private int typeId;

    PlayerType(int typeId) {
        this.typeId = typeId;
    }
}

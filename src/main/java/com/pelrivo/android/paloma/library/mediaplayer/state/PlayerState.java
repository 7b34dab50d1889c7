/*
 * Lists player lifecycle states, each carrying an integer id that follows declaration order from
 * zero.
 */
package com.pelrivo.android.paloma.library.mediaplayer.state;

public enum PlayerState {
    UNSET(0),
    STREAM_START(1),
    STREAM_STOP(2),
    STREAM_ERROR(3),
    STREAM_PAUSE(4),
    STREAM_IDEAL(5);

    private int typeId;

    PlayerState(int typeId) {
        this.typeId = typeId;
    }
}

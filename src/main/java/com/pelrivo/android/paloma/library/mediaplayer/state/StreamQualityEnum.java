package com.pelrivo.android.paloma.library.mediaplayer.state;

/**
 * Names stream quality levels, with UNSET at id zero before HIGH and LOW.
 */
public enum StreamQualityEnum {
    UNSET(0), HIGH(1), LOW(2);

    private int qualityId;

    StreamQualityEnum(int qualityId) {
        this.qualityId = qualityId;
    }
}

/*
 * Describes whether a file is saved and whether a newer version exists.
 */
package com.pelrivo.android.paloma.library.download.fileHandler;

public enum SaveState {

    UNAVAILABLE(0),
    SAVED_UP_TO_DATE(1),
    SAVED_NEW_VERSION_AVAILABLE(2);

    private int typeId;

    SaveState(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Matches constant names regardless of case, so "saved_up_to_date" gives SAVED_UP_TO_DATE;
     * null text or an unknown name gives null.
     */
    public static SaveState fromText(String text) {
        if (text != null) {
            for (SaveState c : SaveState.values()) {
                if (text.equalsIgnoreCase(c.name())) {
                    return c;
                }
            }
        }
        return null;
    }

}

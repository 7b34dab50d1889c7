package com.soltebex.sdk.mraid;

/**
 * The commands an MRAID creative sends to the SDK.
 */
public class MraidAction {

    public enum ActionType {
        CLOSE("close"),
        EXPAND("expand"),
        RESIZE("resize"),
        OPEN("open"),
        PLAY_VIDEO("playVideo"),
        STORE_PICTURE("storePicture"),
        CREATE_CALENDAR_EVENT("createCalendarEvent"),
        SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
        USE_CUSTOM_CLOSE("useCustomClose");

        private final String value;

        ActionType(String value) {
            this.value = value;
        }

        /**
         * The command's name in the creative.
         */
        public String getValue() {
            return value;
        }

        /**
         * Null for a name that is no command.
         */
        static ActionType fromValue(String value) {
            for (ActionType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }
}

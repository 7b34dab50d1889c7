package com.pelrivo.android.paloma.library.widget.downloadButton;

/**
 * How much PlayerLogger passes on: everything, no verbose and debug messages, or errors alone.
 */
public enum LogLevel {
    FULL,
    BASIC,
    ERRORS_ONLY
}

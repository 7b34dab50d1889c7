package com.pelrivo.android.paloma.library.widget.downloadButton;

/**
 * The states of a DownloadButton: nothing saved, downloading, saved.
 */
public enum ZButtonState {
    IDLE,
    PROGRESS,
    FINISHED
}

package com.pelrivo.android.paloma.library.protocal;

import android.content.Context;

import com.pelrivo.android.paloma.library.download.fileHandler.SaveState;

public interface SavedPath {
    /**
     * @return Path where to save the new file
     */
    String getPath();

    /**
     * @return Please return null of file exists.
     */
    String getUrl();

    /**
     * Will be called if file saving was successful. Please update whatever record
     * of SavedFileHandler.saveState to SaveState.SAVED here.
     */
    void update(Context context);

    SaveState savedState();

    boolean isDownloading();

    /**
     * Deletion reports back through the listener rather than a return value, so completion may
     * come after this call returns.
     */
    void delete(Context context, DeleteListener listener);
}

package com.pelrivo.android.paloma.library.protocal;

/**
 * Callback passed to SavedPath.delete; it signals that the saved data is gone.
 */
public interface DeleteListener {

    /**
     * Will be called if saved data object was deleted
     *
     */
    void onDelete();
}

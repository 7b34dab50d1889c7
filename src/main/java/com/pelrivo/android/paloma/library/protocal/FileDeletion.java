package com.pelrivo.android.paloma.library.protocal;

import java.net.URL;

/**
 * Reports whether deleting a file succeeded, passing back the file's URL.
 */
public interface FileDeletion {

    /**
     * Called if file deletion was successful
     *
     * @param uri
     */
    void onFileDelete(URL uri);

    /**
     * Called if file deletion was unsuccessful
     *
     * @param uri
     */
    void onFileDeleteError(URL uri);
}

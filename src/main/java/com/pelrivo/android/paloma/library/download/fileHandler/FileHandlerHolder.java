/*
 * Holds the Context and folder between in and name.
 */
package com.pelrivo.android.paloma.library.download.fileHandler;

import android.content.Context;

public class FileHandlerHolder {

    private Context context;
    private String inFolder;

    protected FileHandlerHolder(Context context, String folder) {
        this.context = context;
        this.inFolder = folder;
    }

    /**
     * Each call builds a new FileHandlerMethods for one file in this folder.
     */
    public FileHandlerMethods name(String name, String extension) {
        return new FileHandlerMethods(context, inFolder, name, extension);
    }
}

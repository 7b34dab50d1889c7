/*
 * Starts the chain c(context).in(folder).name(name, extension), which ends in a
 * FileHandlerMethods.
 */
package com.pelrivo.android.paloma.library.download.fileHandler;

import android.content.Context;

public class FileHandler {

    private Context context;

    private FileHandler(Context context) {
        this.context = context;
    }

    /**
     * Creates a new handler on each call.
     */
    public static FileHandler c(Context context) {
        return new FileHandler(context);
    }

    public FileHandlerHolder in(String folder) {
        return new FileHandlerHolder(context, folder);
    }

}

/*
 * Tracks a downloaded file in a private app folder, whose availability flag is kept in
 * ZPreferences under the folder name, "_" and an MD5 hash of the name with the extension.
 */
package com.pelrivo.android.paloma.library.download.fileHandler;

import android.content.Context;

import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.util.HashingHelper;

import java.io.File;

public class FileHandlerMethods {
    private Context context;
    private String inFolder;
    private String name;
    private String extension;

    protected FileHandlerMethods(Context context, String inFolder, String name, String extension) {
        this.context = context;
        this.inFolder = inFolder;
        this.name = name;
        this.extension = extension;
    }

    public boolean delete() {
        // The file on disk is named by the name itself, not its hash, matching DownloadTask when
        // the name is the id as text and the folder is the same.
        File file = new File(context.getDir(inFolder, Context.MODE_PRIVATE), name);
        boolean deleted = false;
        if (file.exists()) {
            deleted = file.delete();
        }
        // The flag is removed even when no file existed, so isAvailable turns false.
        ZPreferences.with(context).remove(inFolder + "_" + hash());
        return deleted;
    }

    public String fullPath() {
        File file = new File(context.getDir(inFolder, Context.MODE_PRIVATE), name);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public String hash() {
        return HashingHelper.StringToMD5(this.name) + "." + extension;
    }

    /**
     * Reads only the stored flag; it does not check that the file exists.
     */
    public boolean isAvailable() {
        return ZPreferences.with(context).getBoolean(inFolder + "_" + hash(), false);
    }

    public void save(long version) {
        ZPreferences.with(context).putBoolean(inFolder + "_" + hash(), true);
        // The version is stored under the bare name, not under the hashed key.
        ZPreferences.with(context).putLong(this.name, version);
    }

}

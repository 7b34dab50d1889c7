package com.pelrivo.android.paloma.library.download;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.pelrivo.android.paloma.library.download.fileHandler.FileHandler;
import com.pelrivo.android.paloma.library.download.fileHandler.FileHandlerMethods;
import com.pelrivo.android.paloma.library.protocal.FileDeletion;

import java.net.URL;

/**
 * The download of one file, kept per id for the whole process: with() gives the same object for
 * the same id, so a URL set on one call is there for the next. The file is saved as
 * getDir("files")/id by a DownloadTask, with a progress notification of the same id, and marked as
 * saved through FileHandler once it is complete. The tag of each call names the caller in the log.
 */
public class Download {

    private static final String TAG = Download.class.getSimpleName();
    private static final String FOLDER = "files";
    private static final String EXTENSION = "mp3";

    private static final SparseArray<Download> instances = new SparseArray<>();

    private Context context;
    private final int id;
    private URL url;
    private String title;
    private long version;
    private DownloadTask task;
    private DownloadListener downloadListener;
    private FileDeletion fileDeletion;

    private Download(int id) {
        this.id = id;
    }

    /**
     * Like ProgressNotification.with, each call hands over the caller's (application) context.
     */
    public static Download with(Context context, int id) {
        synchronized (instances) {
            Download download = instances.get(id);
            if (download == null) {
                download = new Download(id);
                instances.put(id, download);
            }
            download.context = context.getApplicationContext();
            return download;
        }
    }

    public Download setURL(URL url) {
        this.url = url;
        return this;
    }

    /**
     * Told of the start, progress and end of this id's downloads, such as a ButtonHelperDownload.
     * It replaces the listener set before.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Told whether delete removed the file, such as a ButtonHelperDelete.
     */
    public void setFileDeletion(FileDeletion fileDeletion) {
        this.fileDeletion = fileDeletion;
    }

    /**
     * @return whether a download of this id has started and not ended yet
     */
    public boolean isActive() {
        return task != null;
    }

    /**
     * @return the saved file's absolute path, or "" when there is no file
     */
    public String filePath(String tag) {
        return file().fullPath();
    }

    /**
     * @return whether a download of this id was completed and its file is still there
     */
    public boolean isDownloaded(String tag) {
        return file().isAvailable() && !file().fullPath().isEmpty();
    }

    /**
     * Deletes the file and its saved mark, and tells the FileDeletion listener.
     *
     * @return whether a file was deleted
     */
    public boolean delete(String tag) {
        boolean deleted = file().delete();
        Log.v(tag, "delete " + id + ": " + deleted);
        if (fileDeletion != null) {
            if (deleted) {
                fileDeletion.onFileDelete(url);
            } else {
                fileDeletion.onFileDeleteError(url);
            }
        }
        return deleted;
    }

    /**
     * Starts downloading the URL set last, unless a download of this id is running.
     */
    public void get(String tag, String title, long version) {
        if (isActive()) {
            Log.v(tag, "download " + id + " is running already");
            return;
        }
        this.title = title;
        this.version = version;
        task = new DownloadTask();
        task.setContext(context);
        task.setId(id);
        task.setURL(url);
        task.setTitle(title);
        task.setFolder(FOLDER);
        task.setVersion(version);
        task.setListener(taskListener);
        task.execute();
    }

    private FileHandlerMethods file() {
        return FileHandler.c(context).in(FOLDER).name(String.valueOf(id), EXTENSION);
    }

    /**
     * Shows the task's course in the notification, marks the completed file as saved and hands
     * each call on to the download listener.
     */
    private final DownloadListener taskListener = new DownloadListener() {

        @Override
        public void onDownloadStarted(URL url) {
            ProgressNotification.with(context).id(id).showNotification(title);
            if (downloadListener != null) {
                downloadListener.onDownloadStarted(url);
            }
        }

        @Override
        public void onDownloadProgress(URL url, int progress) {
            ProgressNotification.with(context).id(id).updateNotification(progress);
            if (downloadListener != null) {
                downloadListener.onDownloadProgress(url, progress);
            }
        }

        @Override
        public void onDownloadCompleted(URL url) {
            task = null;
            file().save(version);
            ProgressNotification.with(context).id(id).finished(title);
            if (downloadListener != null) {
                downloadListener.onDownloadCompleted(url);
            }
        }

        @Override
        public void onDownloadCancelled(URL url) {
            Log.w(TAG, "download " + id + " of " + url + " did not complete");
            task = null;
            ProgressNotification.with(context).id(id).cancel();
            if (downloadListener != null) {
                downloadListener.onDownloadCancelled(url);
            }
        }
    };
}

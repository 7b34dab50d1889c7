/*
 * Adapts DownloadListener callbacks to a DownloadButton: start shows the progress state, each
 * progress value goes to the button, completion shows the finished state, and a cancel or error
 * resets it.
 */
package com.pelrivo.android.paloma.library.download.buttonHelper;

import com.pelrivo.android.paloma.library.download.DownloadListener;
import com.pelrivo.android.paloma.library.widget.downloadButton.DownloadButton;
import com.pelrivo.android.paloma.library.widget.downloadButton.ZButtonState;

import java.net.URL;

public class ButtonHelperDownload implements DownloadListener {

    private DownloadButton button;

    public ButtonHelperDownload(DownloadButton button) {
        this.button = button;
    }

    @Override
    public void onDownloadCancelled(URL url) {
        this.button.reset();
    }

    @Override
    public void onDownloadCompleted(URL url) {
        this.button.setState(ZButtonState.FINISHED);
    }

    @Override
    public void onDownloadProgress(URL url, int progress) {
        this.button.setProgress(progress);
    }

    @Override
    public void onDownloadStarted(URL url) {
        this.button.setState(ZButtonState.PROGRESS);
    }

    /**
     * Rebinds the helper so callbacks from a running download reach a different button.
     */
    public void setButton(DownloadButton button) {
        this.button = button;
    }
}

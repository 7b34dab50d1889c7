/*
 * Adapts file deletion callbacks to a DownloadButton, which is reset both after a successful
 * delete and after a failed one.
 */
package com.pelrivo.android.paloma.library.download.buttonHelper;

import com.pelrivo.android.paloma.library.protocal.FileDeletion;
import com.pelrivo.android.paloma.library.widget.downloadButton.DownloadButton;

import java.net.URL;

public class ButtonHelperDelete implements FileDeletion {

    private DownloadButton button;

    public ButtonHelperDelete(DownloadButton button) {
        this.button = button;
    }

    @Override
    public void onFileDelete(URL url) {
        this.button.reset();
    }

    @Override
    public void onFileDeleteError(URL url) {
        this.button.reset();
    }

    /**
     * Rebinds the helper so later callbacks reach a different button.
     */
    public void setButton(DownloadButton button) {
        this.button = button;
    }
}

package com.pelrivo.android.paloma.library.widget.downloadButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.R;

/**
 * The download button of a podcast episode. IDLE offers the download, PROGRESS shows the
 * percentage written, as text and as the filled part of its background (drawable level), and
 * FINISHED (selected) offers to delete the saved file.
 */
public class DownloadButton extends TextView {

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
    }

    public void reset() {
        setState(ZButtonState.IDLE);
    }

    public void setState(ZButtonState state) {
        setSelected(state == ZButtonState.FINISHED);
        if (state == ZButtonState.PROGRESS) {
            setProgress(0);
        } else {
            setLevel(0);
            setText(state == ZButtonState.FINISHED ? R.string.delete : R.string.download);
        }
    }

    /**
     * @param progress percentage, 0-100
     */
    public void setProgress(int progress) {
        setText(getContext().getString(R.string.download_progress, progress));
        setLevel(progress * 100);
    }

    private void setLevel(int level) {
        if (getBackground() != null) {
            getBackground().setLevel(level);
        }
    }
}

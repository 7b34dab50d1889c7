package com.pelrivo.android.paloma.library.mediaplayer.DAB.listener;

import android.graphics.Bitmap;

/**
 * Reports the data that the playing DAB channel broadcasts: its slide show image and its text.
 */
public interface DMBPlayerDataChanged {

	void onImageChanged(Bitmap image);

	void onTextChanged(String text);

}

// Stand-in for kbeanie multipicker's MediaPicker: lets the user pick an image or video and hands it to the MediaPickerCallback.
package com.kbeanie.multipicker.api;

import android.app.Activity;

import com.kbeanie.multipicker.api.callbacks.MediaPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.Collections;

public final class MediaPicker extends FilePicker {
	/** The request code the result comes back with. */
	private static final int REQUEST_CODE = 10888;

	public MediaPicker(Activity activity) {
		super(activity, REQUEST_CODE);
	}

	public void setMediaPickerCallback(MediaPickerCallback callback) {
		this.callback = callback;
	}

	public void pickMedia() {
		choose("image/*", "video/*");
	}

	@Override
	boolean isVideo(String type) {
		return type != null && type.startsWith("video/");
	}

	/** One of the two lists is null: the one of the kind that was not chosen. */
	@Override
	void deliver(ChosenImage image, ChosenVideo video) {
		if (callback != null) {
			((MediaPickerCallback) callback).onMediaChosen(image != null ? Collections.singletonList(image) : null,
					video != null ? Collections.singletonList(video) : null);
		}
	}
}

// Stand-in for kbeanie multipicker's CameraVideoPicker: records a video with the camera app and hands it to the VideoPickerCallback.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.Collections;

public final class CameraVideoPicker extends FilePicker {
	/** The request code the result comes back with. */
	private static final int REQUEST_CODE = 6444;

	public CameraVideoPicker(Activity activity) {
		super(activity, REQUEST_CODE);
	}

	public void setVideoPickerCallback(VideoPickerCallback callback) {
		this.callback = callback;
	}

	public void pickVideo() {
		capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
	}

	@Override
	boolean isVideo(String type) {
		return true;
	}

	@Override
	void deliver(ChosenImage image, ChosenVideo video) {
		if (callback != null) {
			((VideoPickerCallback) callback).onVideosChosen(Collections.singletonList(video));
		}
	}
}

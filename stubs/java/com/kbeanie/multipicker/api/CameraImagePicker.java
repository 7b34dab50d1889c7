// Stand-in for kbeanie multipicker's CameraImagePicker: takes a photo with the camera app and hands it to the ImagePickerCallback.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.Collections;

public final class CameraImagePicker extends FilePicker {
	/** The request code the result comes back with. */
	private static final int REQUEST_CODE = 4222;

	public CameraImagePicker(Activity activity) {
		super(activity, REQUEST_CODE);
	}

	public void setImagePickerCallback(ImagePickerCallback callback) {
		this.callback = callback;
	}

	/** The chosen image carries only its path, size and thumbnail, so there is no metadata to add. */
	public void shouldGenerateMetadata(boolean generateMetadata) {
	}

	public void pickImage() {
		capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
	}

	@Override
	boolean isVideo(String type) {
		return false;
	}

	@Override
	void deliver(ChosenImage image, ChosenVideo video) {
		if (callback != null) {
			((ImagePickerCallback) callback).onImagesChosen(Collections.singletonList(image));
		}
	}
}

// Stand-in for kbeanie multipicker's ImagePickerCallback: receives the chosen images, or the reason none came.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {
	void onImagesChosen(List<ChosenImage> images);

	void onError(String message);
}

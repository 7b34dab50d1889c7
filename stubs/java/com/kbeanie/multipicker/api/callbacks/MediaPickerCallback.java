// Stand-in for kbeanie multipicker's MediaPickerCallback: receives the chosen images or videos (the other list is null), or the reason none came.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

public interface MediaPickerCallback {
	void onMediaChosen(List<ChosenImage> images, List<ChosenVideo> videos);

	void onError(String message);
}

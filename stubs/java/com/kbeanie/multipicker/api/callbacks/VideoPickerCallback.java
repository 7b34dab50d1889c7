// Stand-in for kbeanie multipicker's VideoPickerCallback: receives the chosen videos, or the reason none came.
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.util.List;

public interface VideoPickerCallback {
	void onVideosChosen(List<ChosenVideo> videos);

	void onError(String message);
}

// Stand-in for kbeanie multipicker's PickerCallback: hears why a pick brought no file.
package com.kbeanie.multipicker.api.callbacks;

public interface PickerCallback {
	void onError(String message);
}

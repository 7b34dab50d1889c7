/*
 * Error callbacks for a playable data object: one carries a message and the throwable that caused
 * it, the other reports a failed start.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamError {

	void onStreamError(PlayableDataObject dataObject, String message, Throwable cause);

	void onStreamStartFailed(PlayableDataObject dataObject);

}

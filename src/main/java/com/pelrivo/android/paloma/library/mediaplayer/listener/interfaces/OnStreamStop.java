/*
 * Callback that receives the data object of a stopped stream and a flag for whether cleanup
 * happened.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamStop {

	public void onStreamStopped(PlayableDataObject dataObject, boolean cleanedUp);

}

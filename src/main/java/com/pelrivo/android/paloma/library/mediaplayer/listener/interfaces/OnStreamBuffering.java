/*
 * Callback that receives a playable data object and whether its stream is buffering or has stopped
 * buffering.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamBuffering {

	void onStreamBuffering(PlayableDataObject dataObject, boolean buffering);

}

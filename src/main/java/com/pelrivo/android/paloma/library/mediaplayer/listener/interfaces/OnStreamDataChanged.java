/*
 * Callbacks for stream data: one receives an updated data object, one receives a changed data
 * object, and one receives a new stream type.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.state.StreamType;

public interface OnStreamDataChanged {

	void onStreamDataUpdated(PlayableDataObject dataObject);

	void onStreamDataChanged(PlayableDataObject dataObject);

	void onStreamTypeChanged(StreamType streamType);

}

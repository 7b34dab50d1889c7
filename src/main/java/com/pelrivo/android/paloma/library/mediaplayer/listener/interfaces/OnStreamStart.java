/*
 * Callback that receives the playable data object whose stream has started.
 */
package com.pelrivo.android.paloma.library.mediaplayer.listener.interfaces;

import com.pelrivo.android.paloma.library.mediaplayer.data.PlayableDataObject;

public interface OnStreamStart {

	void onStreamStart(PlayableDataObject dataObject);

}

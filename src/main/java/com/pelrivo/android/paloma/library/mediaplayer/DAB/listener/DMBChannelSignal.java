package com.pelrivo.android.paloma.library.mediaplayer.DAB.listener;

import com.pelrivo.android.paloma.library.mediaplayer.DAB.type.DABChannel;

import java.util.ArrayList;

/**
 * Reports the channels whose signal the tuner receives.
 */
public interface DMBChannelSignal {

	void onChannelSignalReceived(ArrayList<DABChannel> channels);

}

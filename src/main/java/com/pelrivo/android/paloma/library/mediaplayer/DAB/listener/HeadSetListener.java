package com.pelrivo.android.paloma.library.mediaplayer.DAB.listener;

/**
 * Reports the wired headset, whose cable is the DAB antenna, being plugged in or out.
 */
public interface HeadSetListener {

	void onHeadSetPlugged();

	void onHeadSetUnplugged();

}

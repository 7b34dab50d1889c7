// Stand-in for ExoPlayer's AdsLoader: loads ads for an AdsMediaSource, with the provider of the views ads show in.
package com.google.android.exoplayer2.source.ads;

import android.view.View;
import android.view.ViewGroup;

public interface AdsLoader {
	interface AdViewProvider {
		ViewGroup getAdViewGroup();

		View[] getAdOverlayViews();
	}
}

// Stand-in for ExoPlayer's IMA extension ImaAdsLoader: the IMA ad service is not rebuilt, so no ad is requested or played and no ad callback fires.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsLoader;

public final class ImaAdsLoader implements AdsLoader {
	private final AdDisplayContainer adDisplayContainer = new AdDisplayContainer();

	public ImaAdsLoader(Context context, Uri adTagUri) {
	}

	public void setPlayer(Player player) {
	}

	public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
	}

	public AdDisplayContainer getAdDisplayContainer() {
		return adDisplayContainer;
	}

	public void release() {
	}
}

// Stand-in for Google IMA's CompanionAdSlot: the view and size a companion ad would fill (no ad fills it here).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class CompanionAdSlot {
	private ViewGroup container;
	private int width;
	private int height;

	CompanionAdSlot() {
	}

	public void setContainer(ViewGroup container) {
		this.container = container;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

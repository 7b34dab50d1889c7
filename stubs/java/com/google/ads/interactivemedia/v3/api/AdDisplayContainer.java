// Stand-in for Google IMA's AdDisplayContainer: holds the companion slots (no ad fills them here).
package com.google.ads.interactivemedia.v3.api;

import java.util.ArrayList;
import java.util.Collection;

public final class AdDisplayContainer {
	private final Collection<CompanionAdSlot> companionSlots = new ArrayList<>();

	public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
		this.companionSlots.clear();
		this.companionSlots.addAll(companionSlots);
	}
}

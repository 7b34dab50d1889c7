// Stand-in for Google IMA's ImaSdkFactory: makes companion ad slots (the IMA ad service is not rebuilt).
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkFactory {
	private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

	private ImaSdkFactory() {
	}

	public static ImaSdkFactory getInstance() {
		return INSTANCE;
	}

	public CompanionAdSlot createCompanionAdSlot() {
		return new CompanionAdSlot();
	}
}

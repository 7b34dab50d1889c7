package com.obleno.sdk.csapi.adinfo;

/**
 * Told when an ad request is done. A wrapper's request calls onAdRequestCompleted; the request of a
 * whole response calls onComplete once its wrappers are loaded.
 */
public interface AdInfoListener {

	default void onAdRequestCompleted() {
	}

	default void onComplete() {
	}

	void onError(String error);
}

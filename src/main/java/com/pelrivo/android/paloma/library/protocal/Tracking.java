package com.pelrivo.android.paloma.library.protocal;

/**
 * To be implemented by data object that needs tracking.
 *<p/>
 *
 */
public interface Tracking {

	/**
	 * @return Name of the page as defined in App Measurement Library
	 */
	String trackingPage();

	/**
	 * @return Chapter is basically a screen category as defined in App Measurement Library
	 */
	String trackingChapter();

	/**
	 * @return ObjectType is basically a data object name as defined in App Measurement Library
	 */
	String trackingObjectType();
}

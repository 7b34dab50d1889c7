package com.pelrivo.android.paloma.library.web;

import com.pelrivo.android.paloma.library.activity.MainActivityBase;

/**
 * The object that the web view tab hands to its pages as "appBridge". It keeps the activity that
 * shows the page.
 */
public class JSBridge {

	private MainActivityBase activityBase;

	public JSBridge(MainActivityBase activityBase) {
		this.activityBase = activityBase;
	}

	/**
	 * Called when the page's activity was created anew.
	 */
	public void setActivityBase(MainActivityBase activityBase) {
		this.activityBase = activityBase;
	}
}

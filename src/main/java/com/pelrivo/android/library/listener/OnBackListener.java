package com.pelrivo.android.library.listener;

/**
 * A fragment that handles the back key itself.
 */
public interface OnBackListener {

	/**
	 * @return true when the back key was consumed
	 */
	boolean onBackClick();
}

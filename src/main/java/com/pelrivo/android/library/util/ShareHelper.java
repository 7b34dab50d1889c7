/*
 * Puts a subject and a text into a plain-text send intent and offers it through a system chooser.
 */
package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a text through the apps that take ACTION_SEND.
 */
public class ShareHelper {

	public static class ShareDTO {
		private final String subject;
		private final String text;

		public ShareDTO(String subject, String text) {
			this.subject = subject;
			this.text = text;
		}
	}

	public static void shareIt(Activity activity, ShareDTO share) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, share.subject);
		intent.putExtra(Intent.EXTRA_TEXT, share.text);
		// The subject doubles as the chooser's title; the chooser appears even when a default send
		// app is set.
		activity.startActivity(Intent.createChooser(intent, share.subject));
	}
}

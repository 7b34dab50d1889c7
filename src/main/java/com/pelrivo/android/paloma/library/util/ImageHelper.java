/*
 * Creates timestamp-named JPEG files in the public DCIM directory, resolves content URIs to file
 * paths through the content resolver, and exposes the app's cache directory.
 */
package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelrivo.android.library.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class ImageHelper {

	private final static String TAG = "ImageHelper";

	/**
	 * The name is the prefix, an underscore and a yyyyMMddHHmmss stamp; createTempFile adds its
	 * own characters before ".jpg". Returns null when storage is not mounted or creation fails.
	 */
	public static File createTempImage(String prefix) {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
		String imageFileName = prefix + "_" + timeStamp;
		File albumF = getAlbumDir();
		File imageF = null;
		if (albumF != null) {
			try {
				imageF = File.createTempFile(imageFileName, ".jpg", albumF);
			} catch (IOException e) {
				Log.i(TAG, "cant create temp file in: " + albumF + "/" + imageFileName);
			}
		}
		return imageF;
	}

	/**
	 * Returns the DCIM directory only while external storage is mounted, and null otherwise.
	 */
	private static File getAlbumDir() {
		File storageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		} else {
			android.util.Log.i(TAG, "External storage is not mounted READ/WRITE.");
		}
		return storageDir;
	}

	/**
	 * A null cursor falls back to the URI's own path. A missing DATA column or an empty cursor
	 * leaves "", and the cursor is closed in both of those cases.
	 */
	public static String getRealImagePathFromURI(Context context, Uri contentUri) {
		Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
		String result = "";
		if (cursor == null) {
			result = contentUri.getPath();
		} else {
			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			if (cursor.moveToFirst() && idx >= 0) {
				result = cursor.getString(idx);
			}
			cursor.close();
		}
		return result;
	}

	public static File getTempDir(Context context) {
		return context.getCacheDir();
	}
}

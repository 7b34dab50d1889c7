/*
 * getRotation reads a photo's EXIF angle and getRotatedImage applies it.
 */
package com.pelrivo.android.library.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns photos upright.
 */
public class ImageHelper {
	private static final String TAG = ImageHelper.class.getSimpleName();

	public static Bitmap getRotatedImage(Bitmap bitmap, int degrees) {
		// Zero hands back the same bitmap instead of a copy.
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// A 90 or 270 degree turn swaps the sides, e.g. 640x480 becomes 480x640; the true flag
		// filters the pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * @return the clockwise rotation the file's EXIF orientation asks for (0, 90, 180 or 270)
	 */
	public static int getRotation(String filePath) {
		try {
			// A missing tag counts as normal; mirrored orientations also end at 0.
			switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			// An unreadable file counts as upright.
			Log.w(TAG, "can't read orientation of " + filePath);
			return 0;
		}
	}
}

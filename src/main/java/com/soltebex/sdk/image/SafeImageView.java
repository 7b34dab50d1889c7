/*
 * An ImageView that refuses to draw, or to accept as its new image, a bitmap drawable or bitmap
 * that has already been recycled. In those cases it logs an error and returns, because Android
 * throws when a canvas draws a recycled bitmap.
 */
package com.soltebex.sdk.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.soltebex.util.Logger;

/**
 * A {@link ImageView} that refuses to draw or set recycled bitmaps.
 */
@SuppressLint("AppCompatCustomView")
public class SafeImageView extends ImageView {

	public SafeImageView(Context context) {
		super(context);
	}
	
	@Override protected void onDraw(Canvas canvas) {
		if (getDrawable() instanceof BitmapDrawable
			&& ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
			Logger.error("MNGAFImageViewTAG", "Tying to draw recycled bitmap.");
			return;
		}
		
		super.onDraw(canvas);
	}

	@Override public void setImageBitmap(Bitmap bm) {
		// A null bitmap still passes through, so the image can be cleared.
		if (bm != null && bm.isRecycled()) {
			Logger.error("MNGAFImageViewTAG", "Tying to set recycled bitmap.");
			return;
		}
		
		super.setImageBitmap(bm);
	}
	
	@Override public void setImageDrawable(Drawable drawable) {
		// instanceof is false for null and for non-bitmap drawables, so both pass through
		// unchanged.
		if (drawable instanceof BitmapDrawable
			&& ((BitmapDrawable) drawable).getBitmap().isRecycled()) {
			Logger.error("MNGAFImageViewTAG", "Tying to set recycled drawable.");
			return;
		}
		
		super.setImageDrawable(drawable);
	}
}

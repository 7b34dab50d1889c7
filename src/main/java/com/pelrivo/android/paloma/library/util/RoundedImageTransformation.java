/*
 * Picasso transformation that center-crops the source to a square, draws it through a clamped
 * BitmapShader as a rounded rectangle, and returns the new bitmap while recycling the intermediate
 * ones.
 */
package com.pelrivo.android.paloma.library.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Transformation that rounds the image's corners when displaying via Picasso.
 */
public class RoundedImageTransformation implements Transformation {

    /**
     * Corner radius as a fraction of the source size, applied separately to width and height.
     */
    float radiusPercentage = 0f;

    public RoundedImageTransformation(float radiusPercentage) {
        this.radiusPercentage = radiusPercentage;
    }


    @Override
    public Bitmap transform(Bitmap source) {
        final int size = Math.min(source.getWidth(), source.getHeight());

        // Center-crop offsets: a 200×100 source gives size 100, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso requires the transformation to recycle the source when it returns a different
        // bitmap.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bmp = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rect = new RectF(0, 0, size, size);
        // The radii use the original width and height, not the square size. A 200×100 source with
        // 0.1 gives radii of 20 and 10, which makes the corners elliptical.
        canvas.drawRoundRect(rect, radiusPercentage * source.getWidth(), radiusPercentage * source.getHeight(), paint);

        squaredBitmap.recycle();

        return bmp;
    }

    @Override
    public String key() {
        // Includes the radius so that Picasso caches results for different radii separately.
        return "rounded_corners_" + radiusPercentage;
    }

}

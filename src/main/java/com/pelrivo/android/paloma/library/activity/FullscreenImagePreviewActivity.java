/*
 * Shows one image full screen in a zoomable view. The image location arrives as a string extra
 * under IMAGE_PATH_KEY. It is parsed as a Uri, read through the content resolver and decoded into
 * a bitmap. A bitmap wider or taller than the first value of Application.getMaxTextureSize is
 * scaled down first. Either way, the bitmap is rotated by the amount ImageHelper reports for the
 * image's real path before it is shown, and the activity finishes itself when paused.
 */
package com.pelrivo.android.paloma.library.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.ImageHelper;
import com.pelrivo.android.paloma.library.util.TouchImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FullscreenImagePreviewActivity extends Activity {

    private static final String TAG = FullscreenImagePreviewActivity.class.getSimpleName();
    public static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";
    String imagePath;
    TouchImageView touchImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_preview);

        imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);
        touchImageView = (TouchImageView) findViewById(R.id.fullscreen_image);

        File imgFile = new File(imagePath);
        Bitmap bm;
        try {

            // The string is treated as a URI, so the content resolver reads it whatever its
            // scheme.
            InputStream in = this.getContentResolver().openInputStream(Uri.parse(imagePath));
            try {
                bm = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // decodeStream gives null for data it cannot decode, and the view is then left without
            // an image.
            if (bm == null) {
                return;
            }

            int[] maxTextureSize = Application.getMaxTextureSize();

            // Both sides are scaled by the same factor so the longer side fits maxTextureSize[0],
            // keeping the aspect ratio.
            if(bm.getHeight()>maxTextureSize[0]||bm.getWidth()>maxTextureSize[0]) {
                // For example, with a limit of 4096 and an 8000x6000 image, scale is min(0.512,
                // 0.683) = 0.512, giving 4096x3072.
                float scale = Math.min((float) maxTextureSize[0] / bm.getWidth(), (float) maxTextureSize[0] / bm.getHeight());
                // Math.max keeps each side at least one pixel when rounding a very thin image
                // would give zero.
                int resHeight = Math.max(1, Math.round(bm.getHeight() * scale));
                int resWidth = Math.max(1, Math.round(bm.getWidth() * scale));
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(
                        bm, resWidth, resHeight, true);

                touchImageView.setImageBitmap(com.pelrivo.android.library.util.ImageHelper.getRotatedImage(resizedBitmap, com.pelrivo.android.library.util.ImageHelper
                        .getRotation(ImageHelper.getRealImagePathFromURI(this, Uri.parse(imagePath)))));
            }else{
                touchImageView.setImageBitmap(com.pelrivo.android.library.util.ImageHelper.getRotatedImage(bm, com.pelrivo.android.library.util.ImageHelper
                        .getRotation(ImageHelper.getRealImagePathFromURI(this, Uri.parse(imagePath)))));
            }

        } catch (FileNotFoundException e) {
            // A URI that cannot be opened only logs the stack trace and leaves the view empty.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving the preview closes it, so it is not shown again on
        // return.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}

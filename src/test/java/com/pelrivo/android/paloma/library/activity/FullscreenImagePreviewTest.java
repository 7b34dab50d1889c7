/*
 * Checks that FullscreenImagePreviewActivity loads the image whose file URI arrives in the
 * IMAGE_PATH_KEY extra and scales it to the maximum texture size. The Gpu shadow fixes that size
 * at 32 by replacing Application.getMaxTextureSize, and instrumentedPackages lets Robolectric
 * apply the shadow to the app's Application class. A second case shows that a file with non-image
 * bytes leaves the view without a drawable.
 */
package com.pelrivo.android.paloma.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The full-screen preview shows the photo that the reporter form hands it, scaled to fit the GPU's
 * largest texture. The GPU is a device, which EGL can't reach here: it reports 32.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelrivo.android.paloma.library.Application", shadows = FullscreenImagePreviewTest.Gpu.class)
public class FullscreenImagePreviewTest {

	@Implements(Application.class)
	public static class Gpu extends ShadowApplication {
		@Implementation
		protected static int[] getMaxTextureSize() {
			// A one-element array holding 32; with it a 64×48 photo shows as 32×24, with the
			// longer side at the limit and the 4:3 ratio kept.
			return new int[] {32};
		}
	}

	@Test
	public void showsThePhotoOfTheGivenUriWithinTheLargestTexture() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		// A real PNG written with ImageIO, wider than the 32 limit so the activity has to scale
		// it.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImagePreviewActivity.class)
				.putExtra(FullscreenImagePreviewActivity.IMAGE_PATH_KEY, Uri.fromFile(photo).toString());

		FullscreenImagePreviewActivity activity = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, intent).setup().get();
		Bitmap shown = ((BitmapDrawable) ((TouchImageView) activity.findViewById(R.id.fullscreen_image)).getDrawable()).getBitmap();
		assertEquals(32, shown.getWidth());
		assertEquals(24, shown.getHeight());
	}

	@Test
	public void showsNothingForAFileThatIsNoImage() throws Exception {
		// Robolectric's BitmapFactory shadow decodes even invalid data by default; false makes
		// decoding the text fail, so no bitmap reaches the view.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		java.nio.file.Files.write(text.toPath(), "no image".getBytes());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImagePreviewActivity.class)
				.putExtra(FullscreenImagePreviewActivity.IMAGE_PATH_KEY, Uri.fromFile(text).toString());

		FullscreenImagePreviewActivity activity = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, intent).setup().get();
		assertNull(((TouchImageView) activity.findViewById(R.id.fullscreen_image)).getDrawable());
	}
}

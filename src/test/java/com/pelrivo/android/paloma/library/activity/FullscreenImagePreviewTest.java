package com.pelrivo.android.paloma.library.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.util.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The full-screen preview shows the photo that the reporter form hands it.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenImagePreviewTest {

	@Test
	public void showsThePhotoOfTheGivenUri() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenImagePreviewActivity.class)
				.putExtra(FullscreenImagePreviewActivity.IMAGE_PATH_KEY, Uri.fromFile(photo).toString());

		FullscreenImagePreviewActivity activity = Robolectric.buildActivity(FullscreenImagePreviewActivity.class, intent).setup().get();
		assertNotNull(((TouchImageView) activity.findViewById(R.id.fullscreen_image)).getDrawable());
	}
}

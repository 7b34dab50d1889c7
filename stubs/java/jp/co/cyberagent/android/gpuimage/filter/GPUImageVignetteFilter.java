// Stand-in for GPUImage's GPUImageVignetteFilter: darkens the image towards its edges, computed on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

/**
 * Each pixel is blended towards the vignette colour by its distance from the centre, in
 * coordinates where the image spans 0 to 1 both ways: not at all up to the start distance, fully
 * from the end distance, along a smooth curve between.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {
	private PointF center = new PointF(0.5f, 0.5f);
	private float[] color = {0f, 0f, 0f};
	private float start = 0.3f;
	private float end = 0.75f;

	public void setVignetteCenter(PointF center) {
		this.center = center;
	}

	/** The colour as red, green and blue from 0 to 1. */
	public void setVignetteColor(float[] color) {
		this.color = color;
	}

	public void setVignetteStart(float start) {
		this.start = start;
	}

	public void setVignetteEnd(float end) {
		this.end = end;
	}

	@Override
	public Bitmap apply(Bitmap source) {
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			float dy = (y + 0.5f) / height - center.y;
			for (int x = 0; x < width; x++) {
				float dx = (x + 0.5f) / width - center.x;
				float t = Math.min(1f, Math.max(0f, ((float) Math.sqrt(dx * dx + dy * dy) - start) / (end - start)));
				float amount = t * t * (3f - 2f * t);
				int pixel = pixels[y * width + x];
				pixels[y * width + x] = Color.argb(Color.alpha(pixel),
						blend(Color.red(pixel), color[0], amount),
						blend(Color.green(pixel), color[1], amount),
						blend(Color.blue(pixel), color[2], amount));
			}
		}
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

	private static int blend(int channel, float target, float amount) {
		return Math.round(channel + (target * 255f - channel) * amount);
	}
}

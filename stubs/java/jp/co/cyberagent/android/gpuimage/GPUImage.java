// Stand-in for GPUImage's GPUImage, as picasso-transformations' gpu filters call it: applies a filter to a bitmap on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** Returns a new bitmap: the image with the filter applied; the image itself is left as it is. */
	public Bitmap getBitmapWithFilterApplied() {
		return filter.apply(image);
	}
}

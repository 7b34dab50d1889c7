// Stand-in for GPUImage's GPUImageFilter: the filter that leaves the image as it is, and the base of the others.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
	/** Returns a filtered copy of the bitmap; this filter copies it unchanged. */
	public Bitmap apply(Bitmap source) {
		return source.copy(Bitmap.Config.ARGB_8888, true);
	}
}

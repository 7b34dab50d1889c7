// Stand-in for ExoPlayer's C: the content types and the unset time that the callers read.
package com.google.android.exoplayer2;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class C {
	public static final int TYPE_DASH = 0;
	public static final int TYPE_SS = 1;
	public static final int TYPE_HLS = 2;
	public static final int TYPE_OTHER = 3;

	/** A time that is not known, such as the duration of a live stream. */
	public static final long TIME_UNSET = Long.MIN_VALUE + 1;

	@Retention(RetentionPolicy.SOURCE)
	@IntDef({TYPE_DASH, TYPE_SS, TYPE_HLS, TYPE_OTHER})
	public @interface ContentType {
	}

	private C() {
	}
}

// Stand-in for ExoPlayer's Timeline: only the type, as listeners name it.
package com.google.android.exoplayer2;

public abstract class Timeline {
}

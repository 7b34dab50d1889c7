// Stand-in for ExoPlayer's DefaultBandwidthMeter: only the type (android.media.MediaPlayer measures its own bandwidth).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener {
}

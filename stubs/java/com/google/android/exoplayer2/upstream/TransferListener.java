// Stand-in for ExoPlayer's TransferListener: only the type (android.media.MediaPlayer reports no transfers).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}

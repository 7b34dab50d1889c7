// Stand-in for ExoPlayer's DefaultExtractorsFactory: only the type (android.media.MediaPlayer brings its own extractors).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory {
}

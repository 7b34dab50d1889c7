// Stand-in for kbeanie multipicker's ChosenVideo: a chosen video with its duration and a small JPEG preview frame.
package com.kbeanie.multipicker.api.entity;

import java.io.File;

public class ChosenVideo extends ChosenFile {
	private final String previewThumbnailSmall;
	private final long duration;

	public ChosenVideo(File file, String previewThumbnailSmall, long duration) {
		super(file);
		this.previewThumbnailSmall = previewThumbnailSmall;
		this.duration = duration;
	}

	public String getPreviewThumbnailSmall() {
		return previewThumbnailSmall;
	}

	/** The duration in milliseconds, 0 if unknown. */
	public long getDuration() {
		return duration;
	}
}

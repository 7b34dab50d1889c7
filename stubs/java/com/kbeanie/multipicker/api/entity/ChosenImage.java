// Stand-in for kbeanie multipicker's ChosenImage: a chosen image with a small JPEG thumbnail.
package com.kbeanie.multipicker.api.entity;

import java.io.File;

public class ChosenImage extends ChosenFile {
	private final String thumbnailSmallPath;

	public ChosenImage(File file, String thumbnailSmallPath) {
		super(file);
		this.thumbnailSmallPath = thumbnailSmallPath;
	}

	public String getThumbnailSmallPath() {
		return thumbnailSmallPath;
	}
}

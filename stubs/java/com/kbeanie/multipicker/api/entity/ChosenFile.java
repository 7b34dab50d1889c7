// Stand-in for kbeanie multipicker's ChosenFile: a chosen file, copied into the app's own folder.
package com.kbeanie.multipicker.api.entity;

import java.io.File;

public class ChosenFile {
	private final String originalPath;
	private final long size;

	public ChosenFile(File file) {
		originalPath = file.getPath();
		size = file.length();
	}

	/** The path of the app's copy of the file. */
	public String getOriginalPath() {
		return originalPath;
	}

	/** The file's size in bytes. */
	public long getSize() {
		return size;
	}
}

package com.zaltatro.common.utils;

import java.io.File;
import java.net.URI;

/**
 * The app's File: a java.io.File under the name that the app's file code uses.
 */
public class FileHelper2 extends File {

	public FileHelper2(String path) {
		super(path);
	}

	public FileHelper2(String parent, String child) {
		super(parent, child);
	}

	public FileHelper2(File parent, String child) {
		super(parent, child);
	}

	public FileHelper2(URI uri) {
		super(uri);
	}

	/**
	 * Downloads are written to "path.tmp" and renamed when complete, so a download is running
	 * while that file exists.
	 */
	public static boolean isDownloading(String path) {
		return path != null && new File(path + ".tmp").exists();
	}
}

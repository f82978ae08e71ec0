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

	/**
	 * Sets the permission bits of mode, as chmod does (0644 is rw-r--r--), as far as java.io.File
	 * can: everybody's read, write and execute from the "other" bits, then the owner's from the
	 * owner bits. False when a change fails.
	 */
	public boolean chmod(int mode) {
		boolean ok = setReadable((mode & 04) != 0, false);
		ok &= setWritable((mode & 02) != 0, false);
		ok &= setExecutable((mode & 01) != 0, false);
		ok &= setReadable((mode & 0400) != 0, true);
		ok &= setWritable((mode & 0200) != 0, true);
		ok &= setExecutable((mode & 0100) != 0, true);
		return ok;
	}
}

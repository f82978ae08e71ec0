/*
 * Reports whether primary external storage is mounted and how many bytes are free there, answering
 * 0 when it is not mounted or the StatFs query throws.
 */
package com.zaltatro.common.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class ExternalStorageUtils {

	public static final String externalStoragePath = Environment.getExternalStorageDirectory().toString();
	
	/**
	 * 返回外置可用容量
	 */
	public static long getAvailableExternalBytes() {
		long blockSize = 0;
		long availableBlocks = 0;
		if (isExternalMounted()) {
			try {
				File file = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(file.getPath());
				blockSize = sf.getBlockSize();
				availableBlocks = sf.getAvailableBlocks();
			} catch (Exception e) {
				return 0;
			}
			// Both factors are held in longs, so the product is computed in long: 1,000,000 blocks
			// of 4096 bytes gives 4,096,000,000, which is beyond int range.
			return availableBlocks * blockSize;
		}
		return 0;
	}

	public static boolean isExternalMounted() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

	}
	
}

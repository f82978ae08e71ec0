/*
 * Hashes a file with Md5Helper.md5. The static method is synchronized, so only one call runs at a
 * time.
 */
package com.zaltatro.hw.biz.update;

import com.zaltatro.common.utils.Md5Helper;

import java.io.File;

public class FileHashUtil {

    public synchronized static String getFileHash(File file) {
    	return Md5Helper.md5(file);
    }
}

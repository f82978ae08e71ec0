package com.zaltatro.common.utils;

import java.io.File;

/**
 * Describes a file for crash reports, so that a broken or replaced native library shows: its
 * content digest and its last change time.
 */
public class FileInfoUtil {

    private static final FileInfoUtil INSTANCE = new FileInfoUtil();

    private FileInfoUtil() {
    }

    public static FileInfoUtil getInstance() {
        return INSTANCE;
    }

    /** "md5:&lt;digest&gt; modified:&lt;millis&gt;"; the digest is "" when the file cannot be read. */
    public String getInfo(File file) {
        return "md5:" + Md5Helper.md5(file) + " modified:" + file.lastModified();
    }
}

package com.zaltatro.android.concerts.entity;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 演出缓存目录里按城市存下的缓存文件（城市名 + ".concert"）
 */
public class ConcertsCacheEntry implements FilenameFilter {
    public static final String SUFFIX = ".concert";

    @Override
    public boolean accept(File dir, String filename) {
        return filename != null && filename.endsWith(SUFFIX);
    }
}

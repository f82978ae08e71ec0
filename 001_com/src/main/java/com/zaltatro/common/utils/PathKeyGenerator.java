package com.zaltatro.common.utils;

import java.io.File;

/**
 * The hash key that the file manager files an audio source under when the file carries none of
 * its own: a remote source is keyed by the digest of its URL, a local file by the digest of its
 * content. Keys are lower-case hex, as the song tables compare them.
 */
public class PathKeyGenerator {

    private static final PathKeyGenerator INSTANCE = new PathKeyGenerator();

    private PathKeyGenerator() {
    }

    public static PathKeyGenerator getInstance() {
        return INSTANCE;
    }

    public String keyForUrl(String url) {
        return Md5Helper.md5(url).toLowerCase();
    }

    /** "" when the file cannot be read. */
    public String keyForFile(File file) {
        return Md5Helper.md5(file).toLowerCase();
    }
}

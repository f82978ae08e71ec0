// Stand-in for the native player core's file streams (the C++ engine that opens encrypted audio files as stream handles, which can't be had here): no stream opens, so files are probed and played by their path.
package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.entity.FileStream;

public class FileStreamManager {

    /** A stream for the file at path; it never opens, so its handle stays 0. */
    public static FileStream open(String path) {
        return new FileStream();
    }

    /** Releases a handle that open gave out; none is ever given out, so there is nothing to free. */
    public static void release(long handle) {
    }
}

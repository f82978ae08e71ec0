// Stand-in for the native player core's file stream (see FileStreamManager): it never opens.
package com.zaltatro.common.filemanager.entity;

public class FileStream {

    public boolean isOpened() {
        return false;
    }

    /** The native handle; 0, as no stream is opened. */
    public long getHandle() {
        return 0;
    }
}

/*
 * Deletes a file, returning false rather than throwing when given null.
 */
package com.zaltatro.common.config.util;

import sdkinit.SdkInitializer2;

import java.io.File;

import sdk.SdkMark;

@SdkMark(code = 618)
public class FileDeleter {

    static {
        SdkInitializer2.init();
    }

    public static boolean delete(File file) {
        return file != null && file.delete();
    }
}

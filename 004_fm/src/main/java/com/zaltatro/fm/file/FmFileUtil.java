package com.zaltatro.fm.file;

import android.content.Context;

import java.io.File;

/**
 * Where the FM module keeps its resource files: the bundled assets/source.zip is unpacked into
 * getResourceDir, and the region list (CategoryDao) is read from getResourceFilePath.
 */
public class FmFileUtil {

    private static final String RESOURCE_DIR = "fm_resource";
    private static final String RESOURCE_FILE = "category.json";

    public static String getResourceDir(Context context) {
        return new File(context.getFilesDir(), RESOURCE_DIR).getAbsolutePath();
    }

    public static String getResourceFilePath(Context context) {
        return getResourceDir(context) + "/" + RESOURCE_FILE;
    }
}

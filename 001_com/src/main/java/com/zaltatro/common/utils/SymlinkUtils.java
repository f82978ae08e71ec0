package com.zaltatro.common.utils;

import java.io.File;
import java.io.IOException;

/**
 * Tells a symbolic link from a plain file, so that a folder walk does not follow a link out of the
 * folder.
 */
public final class SymlinkUtils {

    private SymlinkUtils() {
    }

    /**
     * A file is a link when its canonical path differs from the path of the same name in its
     * parent's canonical folder (links higher up the path don't count).
     */
    public static boolean isSymlink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("file");
        }
        File parent = file.getParentFile();
        File inCanonicalParent = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
        return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
    }
}

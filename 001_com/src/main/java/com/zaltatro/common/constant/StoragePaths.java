/*
 * Builds absolute paths under the app's own files directories. It prefers the external one and
 * falls back to the internal one when getExternalFilesDir returns null, as it does when shared
 * storage is unavailable.
 */
package com.zaltatro.common.constant;

import androidx.annotation.Nullable;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

public class StoragePaths {
    private static volatile Boolean externalAvailable = null;
    private static volatile Boolean internalAvailable = null;

    @Nullable
    public static String externalPath(String relativePath) {
        File externalDir = KGCommonApplication.getContext().getExternalFilesDir("");
        return externalDir == null ? internalPath(relativePath) : new File(externalDir, relativePath).getAbsolutePath();
    }

    @Nullable
    public static String externalDir() {
        File externalDir = KGCommonApplication.getContext().getExternalFilesDir("");
        return externalDir == null ? internalDir() : externalDir.getAbsolutePath();
    }

    /**
     * java.io.File resolves relativePath against getFilesDir, so 'a/b.txt' gives '<files
     * dir>/a/b.txt'.
     */
    public static String internalPath(String relativePath) {
        File internalDir = KGCommonApplication.getContext().getFilesDir();
        return new File(internalDir, relativePath).getAbsolutePath();
    }

    public static String internalDir() {
        return KGCommonApplication.getContext().getFilesDir().getAbsolutePath();
    }
}

package com.zaltatro.common.relinker;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;

import java.io.File;

/**
 * After a native crash: a library that crashed from the private "relinked" folder (a copy that
 * NativeLibLoader took out of the APK) is deleted, so the next start copies it out of the APK
 * again instead of loading a copy that may be broken. Libraries elsewhere are left alone.
 */
public class LibRelinker {

    public static void relink(String libPath, int flags) {
        if (libPath == null) {
            return;
        }
        try {
            Context context = KGCommonApplication.getContext();
            File dir = NativeLibLoader.getLibraryDir(context);
            File lib = new File(libPath);
            if (lib.isFile() && dir.equals(lib.getParentFile())) {
                lib.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package com.zaltatro.common.relinker;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.zaltatro.common.utils.LibPathUtil;

/**
 * Loads the app's native libraries. A library is first loaded the usual way; when the installer
 * left it out or broke it, it is loaded from the folder LibPathUtil names, or else copied out of
 * the APK (lib/&lt;abi&gt;/lib&lt;name&gt;.so, for each ABI the device supports) into the app's
 * private "relinked" folder and loaded from there. A library that cannot be loaded either way throws UnsatisfiedLinkError, as System.loadLibrary
 * does. Each library is loaded once per process.
 */
public final class NativeLibLoader {

    private static final Set<String> LOADED = new HashSet<String>();

    private NativeLibLoader() {
    }

    public static void loadLibrary(Context context, NativeLibName lib) {
        loadLibrary(context, lib.getLibName());
    }

    public static void loadLibrary(Context context, String name) {
        synchronized (LOADED) {
            if (LOADED.contains(name)) {
                return;
            }
            try {
                System.loadLibrary(name);
            } catch (UnsatisfiedLinkError e) {
                File copy = findInLibDir(name);
                if (copy == null && context != null) {
                    copy = extractFromApk(context, name);
                }
                if (copy == null) {
                    throw e;
                }
                System.load(copy.getAbsolutePath());
            }
            LOADED.add(name);
        }
    }

    /** The app's private folder that libraries copied out of the APK are loaded from. */
    public static File getLibraryDir(Context context) {
        return context.getDir("relinked", Context.MODE_PRIVATE);
    }

    /** lib<name>.so in the folder LibPathUtil names; null when it is not set or has no such file. */
    private static File findInLibDir(String name) {
        String dir = LibPathUtil.getLibDir();
        if (dir == null) {
            return null;
        }
        File file = new File(dir, "lib" + name + ".so");
        return file.isFile() ? file : null;
    }

    /** Copies lib<name>.so for the first supported ABI out of the APK; null when it is not there. */
    private static File extractFromApk(Context context, String name) {
        String fileName = "lib" + name + ".so";
        File dir = getLibraryDir(context);
        File target = new File(dir, fileName);
        String[] abis = Build.SUPPORTED_ABIS != null ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI};
        ZipFile apk = null;
        try {
            apk = new ZipFile(context.getApplicationInfo().sourceDir);
            for (String abi : abis) {
                ZipEntry entry = apk.getEntry("lib/" + abi + "/" + fileName);
                if (entry == null) {
                    continue;
                }
                if (target.exists() && target.length() == entry.getSize()) {
                    return target;
                }
                InputStream in = apk.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                target.setReadable(true, false);
                return target;
            }
        } catch (Exception e) {
            target.delete();
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}

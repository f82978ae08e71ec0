package net.jaltador.small.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import net.jaltador.small.Small;

/**
 * A plug-in package file together with the manifest read from it.
 */
public class BundleFile {

    private final PackageInfo manifest;

    private BundleFile(PackageInfo manifest) {
        this.manifest = manifest;
    }

    /**
     * The package file with its manifest and signatures, or null when the file is missing, is no
     * package, or holds another package than packageName.
     */
    public static BundleFile find(File file, String packageName) {
        if (file == null || !file.exists()) {
            return null;
        }
        PackageManager pm = Small.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (info == null || !packageName.equals(info.packageName)) {
            return null;
        }
        return new BundleFile(info);
    }

    public PackageInfo getManifest() {
        return manifest;
    }
}

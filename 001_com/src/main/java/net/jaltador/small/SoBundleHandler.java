/*
 * Decides whether a bundle that ships native libraries can be launched. It picks between the
 * bundle's built-in file and a patch file, then disables the bundle if its signature is bad;
 * subclasses supply the library names.
 */
package net.jaltador.small;

import android.util.Log;

import java.io.File;

import net.jaltador.small.util.BundleFile;
import net.jaltador.small.util.SignatureVerifier;

/**
 * 用来处理so包的bundle的hanlder.
 */
public abstract class SoBundleHandler extends Launcher {

    protected abstract String[] getSoNames();

    @Override
    public boolean canLaunch(Bundle2 bundle) {
        final String packageName = bundle.getPackageName();
        if (packageName == null ) {
            return false;
        }
        if ( getSoNames() == null) {
            return false;
        }
        // On x86, the method returns true before any file lookup, callback setup or signature
        // check.
        if (isX86()) {
            return true;
        }

        // 取出builtin插件的版本号.
        BundleFile soBundleBuiltin = BundleFile.find(bundle.getSoFile(), packageName);
        if (soBundleBuiltin == null) {
            return false;
        }

        // 取出patch插件的版本号.
        final File patchFile = bundle.getPatchFile();
        BundleFile soBundlePatch = BundleFile.find(patchFile, packageName);
        BundleFile soBundle = null;
        if (soBundlePatch != null) {
            // An older patch is deleted and the built-in file is used, e.g. patch 10 against
            // built-in 12; an equal or newer patch wins.
            if (soBundlePatch.getManifest().versionCode < soBundleBuiltin.getManifest().versionCode) {
                Log.d("SoBundle", "Patch file should be later than built-in!");
                patchFile.delete();
                soBundle = soBundleBuiltin;
            } else {
                soBundle = soBundlePatch;
            }
        } else {
            soBundle = soBundleBuiltin;
        }

        bundle.setCallback(soBundle);

        // 校验签名
        if (!SignatureVerifier.isPackageSignatureValid(soBundle.getManifest())) {
            // A bad signature disables the bundle, but canLaunch still returns true.
            bundle.setEnabled(false);
        }

        return true;
    }

}

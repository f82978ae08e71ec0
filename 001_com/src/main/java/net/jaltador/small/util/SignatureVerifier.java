/*
 * Checks that a plugin archive or package is signed with exactly the same set of signatures as the
 * host app. The host's signatures are cached in a static field after the first successful lookup.
 */
package net.jaltador.small.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import net.jaltador.small.Small;

public class SignatureVerifier {

    private static Signature[] hostSignatures;
    /**
     * While false, every package passes the check, even a null one.
     */
    private static boolean signatureCheckEnabled = true;

    public static boolean isApkSignatureValid(File packageFile) {
        PackageManager pm = Small.getContext().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(packageFile.getPath(), PackageManager.GET_SIGNATURES);
        return isPackageSignatureValid(info);
    }

    public static boolean isPackageSignatureValid(PackageInfo packageInfo) {
        if (!signatureCheckEnabled) return true;

        PackageManager pm = Small.getContext().getPackageManager();
        if (hostSignatures == null) {
            try {
                // Fetched through the monitor wrapper. If the host package can't be found, false
                // is returned and nothing is cached, so the next call tries again.
                PackageInfo pi = InstalledAppListMonitor.getPackageInfo(pm, Small.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
                hostSignatures = pi.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        if (hostSignatures == null) return false;
        if (packageInfo == null) return false;
        if (packageInfo.signatures == null) return false;
        return areSignaturesEqual(hostSignatures, packageInfo.signatures);
    }

    /**
     * Compared as sets, so order and duplicates are ignored and a null array counts as empty: [A,
     * B] matches [B, A] but not [A].
     */
    private static boolean areSignaturesEqual(Signature[] s1, Signature[] s2) {
        Set<Signature> ss1 = new HashSet<>();
        Set<Signature> ss2 = new HashSet<>();
        if (s1 != null) {
            for (Signature s : s1) ss1.add(s);
        }
        if (s2 != null) {
            for (Signature s : s2) ss2.add(s);
        }
        return ss1.equals(ss2);
    }
}

package net.jaltador.small.util;

import android.content.Context;

import java.io.File;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Bundle2;

/**
 * Tells which plug-in bundles are on the device, without loading them.
 */
public class BundleStore {

    private static BundleStore instance;

    private BundleStore() {
    }

    public static synchronized BundleStore getInstance(Context context) {
        if (instance == null) {
            instance = new BundleStore();
        }
        return instance;
    }

    /**
     * True when the bundle's built-in library or a downloaded patch of it is present.
     */
    public boolean isInstalled(AppBundle appBundle) {
        Bundle2 bundle = new Bundle2(appBundle);
        File patchFile = bundle.getPatchFile();
        return bundle.getSoFile().exists() || (patchFile != null && patchFile.exists());
    }
}

package net.jaltador.small.util;

import android.content.Context;

import java.io.File;

import net.jaltador.small.Small;

/**
 * Where downloaded plug-in bundles are kept, as name_smallVersion_version files: Small removes
 * the old ones there and Bundle2 picks its patch from there.
 */
public class BundleDirectory {

    private static final String DIR_NAME = "small_bundles";

    public static File get() {
        return Small.getContext().getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    public static File getPatchDir() {
        return get();
    }
}

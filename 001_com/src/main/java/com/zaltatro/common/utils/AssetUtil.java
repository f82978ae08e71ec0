package com.zaltatro.common.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens files bundled in the app's assets folder.
 */
public class AssetUtil {

    /**
     * Opens the asset of the given name. The caller closes the stream. Null when the context is
     * null or the asset cannot be opened.
     */
    public static InputStream getAsset(Context context, String name) {
        if (context == null) {
            return null;
        }
        try {
            return context.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

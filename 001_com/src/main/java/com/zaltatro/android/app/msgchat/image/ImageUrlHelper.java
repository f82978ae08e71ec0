package com.zaltatro.android.app.msgchat.image;

import android.text.TextUtils;

import com.zaltatro.android.app.uiloader.core.DisplayOptions;

/**
 * Builds the addresses that chat images are loaded from: a local file path becomes a file:// URL,
 * an address that already has a scheme is kept as it is.
 */
public class ImageUrlHelper {

    public static String buildUrl(String pathOrUrl) {
        if (!TextUtils.isEmpty(pathOrUrl) && pathOrUrl.startsWith("/")) {
            return "file://" + pathOrUrl;
        }
        return pathOrUrl;
    }

    /** Chat images are kept in the disk cache, so that a picture can be saved from there. */
    public static DisplayOptions getDisplayOptions() {
        return new DisplayOptions(true);
    }

    /** Joins a base address and a name with one "/"; an empty base gives the name alone. */
    public static String joinUrl(String base, String name) {
        if (TextUtils.isEmpty(base)) {
            return name == null ? "" : name;
        }
        if (TextUtils.isEmpty(name)) {
            return base;
        }
        if (base.endsWith("/")) {
            return name.startsWith("/") ? base + name.substring(1) : base + name;
        }
        return name.startsWith("/") ? base + name : base + "/" + name;
    }
}

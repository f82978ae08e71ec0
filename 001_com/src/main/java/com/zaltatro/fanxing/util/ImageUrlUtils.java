/*
 * Rewrites image URLs to request a given size. It swaps a known size token in the URL, or appends
 * "_<size>.<ext>" when no token is found. Each image kind has its own path marker and token list.
 * URLs without the marker, or with an empty url or size, come back unchanged.
 */
package com.zaltatro.fanxing.util;

import android.text.TextUtils;

public class ImageUrlUtils {
    private static final String DOT_JPEG = ".jpeg";
    private static final String DOT_JPG = ".jpg";
    private static final String DOT_PNG = ".png";
    /**
     * replaceSizeOrAppend searches only the entries from index 1 onward.
     */
    private static String[] SIZE_SUFFIXES = new String[]{"85x85", "45x45", "100x100", "200x200", "400x400", "640x640"};

    public static String processRoomCover(String url, String size) {
        // A URL that already holds the requested size is returned as is. Tokens are tried in this
        // order, the first match wins, and String.replace changes every occurrence. For example,
        // ".../v2/fxroomcover/a_156x156.jpg" with "320x320" becomes ".../a_320x320.jpg".
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("/v2/fxroomcover/") && !url.contains(size)) {
            if (url.contains("156x156")) {
                url = url.replace("156x156", size);
            } else if (url.contains("172x96")) {
                url = url.replace("172x96", size);
            } else if (url.contains("176x110")) {
                url = url.replace("176x110", size);
            } else if (url.contains("234x234")) {
                url = url.replace("234x234", size);
            } else if (url.contains("253x196")) {
                url = url.replace("253x196", size);
            } else if (url.contains("320x320")) {
                url = url.replace("320x320", size);
            } else if (url.contains("352x220")) {
                url = url.replace("352x220", size);
            } else {
                // With no known token, ".../v2/fxroomcover/a.jpg" with "200x200" becomes
                // ".../a.jpg_200x200.jpg".
                url = appendSuffix(url, size);
            }
        }
        return url;
    }

    public static String processUserLogo(String url, String size) {
        System.currentTimeMillis();
        // Same scheme for user logos, using the square tokens.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("/v2/fxuserlogo/") && !url.contains(size)) {
            if (url.contains("45x45")) {
                url = url.replace("45x45", size);
            } else if (url.contains("85x85")) {
                url = url.replace("85x85", size);
            } else if (url.contains("100x100")) {
                url = url.replace("100x100", size);
            } else if (url.contains("200x200")) {
                url = url.replace("200x200", size);
            } else if (url.contains("400x400")) {
                url = url.replace("400x400", size);
            } else if (url.contains("640x640")) {
                url = url.replace("640x640", size);
            } else {
                url = appendSuffix(url, size);
            }
        }
        return url;
    }

    public static String processMobileCover(String url, String size) {
        // Unlike the room cover list, this one has no 320x320 but adds 600x320 and the underscore
        // form 680_360.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(size) && url.contains("/v2/fxmobilecover/")) {
            if (url.contains(size)) {
                return url;
            }
            if (url.contains("156x156")) {
                url = url.replace("156x156", size);
            } else if (url.contains("172x96")) {
                url = url.replace("172x96", size);
            } else if (url.contains("176x110")) {
                url = url.replace("176x110", size);
            } else if (url.contains("234x234")) {
                url = url.replace("234x234", size);
            } else if (url.contains("253x196")) {
                url = url.replace("253x196", size);
            } else if (url.contains("352x220")) {
                url = url.replace("352x220", size);
            } else if (url.contains("600x320")) {
                url = url.replace("600x320", size);
            } else if (url.contains("680_360")) {
                url = url.replace("680_360", size);
            } else {
                url = appendSuffix(url, size);
            }
        }
        return url;
    }

    public static String processVideoImage(String url, String size) {
        // Only URLs containing fxvideoimg are rewritten, and there is no check for a URL that
        // already holds the size.
        return TextUtils.isEmpty(url) ? url : !url.contains("fxvideoimg") ? url : replaceSizeOrAppend(url, size);
    }

    /**
     * Only .jpg, .jpeg and .png endings get a suffix; any other URL, such as one ending in .webp,
     * is returned unchanged.
     */
    private static String appendSuffix(String url, String size) {
        if (url.endsWith(DOT_JPG)) {
            return url + "_" + size + DOT_JPG;
        }
        if (url.endsWith(DOT_JPEG)) {
            return url + "_" + size + DOT_JPEG;
        }
        if (!url.endsWith(DOT_PNG)) {
            return url;
        }
        return url + "_" + size + DOT_PNG;
    }

    protected static String replaceSizeOrAppend(String url, String size) {
        if (SIZE_SUFFIXES.length > 1) {
            // Starting at 1 means 85x85 is never matched here. For example, "x_400x400.jpg" with
            // "200x200" passes 45x45, 100x100 and 200x200, matches 400x400 and becomes
            // "x_200x200.jpg".
            for (int i = 1; i < SIZE_SUFFIXES.length; i++) {
                String suffix = SIZE_SUFFIXES[i];
                if (url.contains(suffix)) {
                    return url.replace(suffix, size);
                }
            }
        }
        return appendSuffix(url, size);
    }
}

package com.zaltatro.common.web;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * Keeps web pages away from the app's local files. A page may show the app's own bundled pages
 * (file:///android_asset/ and file:///android_res/), but it may neither open nor load any other
 * file:// URL, nor open a content:// URL.
 */
public class WebSafeUtil {

    /** checkLocalUrl type of a file:// URL. */
    public static final int TYPE_FILE = 1;
    /** checkLocalUrl type of a content:// URL. */
    public static final int TYPE_CONTENT = 2;

    private static final String[] ALLOWED_FILE_PREFIXES = {
            "file:///android_asset/",
            "file:///android_res/"
    };

    private WebSafeUtil() {
    }

    /**
     * For shouldOverrideUrlLoading: true when the page must not navigate to url (the WebView then
     * does nothing), false when the WebView may load it.
     *
     * @param type TYPE_FILE or TYPE_CONTENT
     * @param url  the URL in lower case
     */
    public static boolean checkLocalUrl(int type, String url) {
        if (url == null) {
            return true;
        }
        if (type == TYPE_FILE) {
            return !isAllowedFile(url);
        }
        return true;
    }

    /**
     * For shouldInterceptRequest: an empty answer for a file:// resource outside the bundled pages,
     * so that it is never read; null (load as usual) for every other URL.
     */
    public static WebResourceResponse interceptRequest(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("file://") && !isAllowedFile(lower)) {
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return null;
    }

    private static boolean isAllowedFile(String lowercaseUrl) {
        // "..", in plain or escaped form, could climb out of the allowed folders.
        if (lowercaseUrl.contains("..") || lowercaseUrl.contains("%2e")) {
            return false;
        }
        for (String prefix : ALLOWED_FILE_PREFIXES) {
            if (lowercaseUrl.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}

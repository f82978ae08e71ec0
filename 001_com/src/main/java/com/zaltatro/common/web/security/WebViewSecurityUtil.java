package com.zaltatro.common.web.security;

import com.tencent.smtt.sdk.WebView;

/**
 * Closes the JavaScript bridges the system WebView adds on its own. Before Android 4.2 a page
 * could reach Java through them (addJavascriptInterface reflection), so screens call this before
 * loading a URL.
 */
public class WebViewSecurityUtil {

    private static final String[] SYSTEM_INTERFACES = {
            "searchBoxJavaBridge_",
            "accessibility",
            "accessibilityTraversal"
    };

    /** Removes the system's own JavaScript interfaces from webView; a null view is ignored. */
    public static void removeJavascriptInterface(WebView webView) {
        if (webView == null) {
            return;
        }
        for (String name : SYSTEM_INTERFACES) {
            try {
                webView.removeJavascriptInterface(name);
            } catch (Throwable ignored) {
                // Some vendor WebViews throw for names they never registered.
            }
        }
    }
}

package com.zaltatro.common.web.client;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.zaltatro.common.web.security.WebViewSecurityUtil;

/**
 * The chrome client of the app's web screens. Pages reach the app through the JavaScript
 * interface that each screen adds itself (Is_Injected_Open is off, so no prompt-based bridge is
 * injected); the interface name and class a screen passes name that interface.
 */
public class InjectedChromeClient extends WebChromeClient {

    /** Whether the page's interface is injected through prompts instead of being added directly. */
    public static final boolean Is_Injected_Open = false;

    public InjectedChromeClient(String interfaceName, Class<?> interfaceClass) {
    }

    /** Closes the JavaScript bridges that the system WebView adds on its own. */
    public static void removeJavascriptInterface(WebView webView) {
        WebViewSecurityUtil.removeJavascriptInterface(webView);
    }
}

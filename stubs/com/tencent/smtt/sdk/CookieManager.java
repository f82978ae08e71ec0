// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

/**
 * The cookie store of the platform web views.
 */
public class CookieManager {
	private static CookieManager sInstance;

	private CookieManager() {
	}

	public static synchronized CookieManager getInstance() {
		if (sInstance == null) {
			sInstance = new CookieManager();
		}
		return sInstance;
	}

	public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
		android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView.getPlatformWebView(), accept);
	}

	public String getCookie(String url) {
		return android.webkit.CookieManager.getInstance().getCookie(url);
	}

	public void setCookie(String url, String value) {
		android.webkit.CookieManager.getInstance().setCookie(url, value);
	}
}

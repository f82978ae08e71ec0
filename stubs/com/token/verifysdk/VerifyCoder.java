// Stand-in for the captcha verification SDK (com.token.verifysdk), which no registry serves: only the members this app calls. No captcha server answers here, so no check is ever passed.
package com.token.verifysdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.WebView;

/**
 * Shows the captcha page in a web view. The page loads the given script; with no captcha server
 * behind it, the listener hears neither a pass nor a loaded frame.
 */
public class VerifyCoder {
	private static VerifyCoder sInstance;

	private String json;
	private VerifyListener listener;

	public interface VerifyListener {
		void onVerifySucc(String token, String sign);

		void onVerifyFail();

		void onIframeLoaded(int state, String info);

		void onIFrameResize(float width, float height);
	}

	private VerifyCoder() {
	}

	public static synchronized VerifyCoder getVerifyCoder() {
		if (sInstance == null) {
			sInstance = new VerifyCoder();
		}
		return sInstance;
	}

	/**
	 * The popup's height in dp for a width in dp; the frame starts square and is resized by
	 * onIFrameResize once the page knows its size.
	 */
	public static int getPopupIframeHeightByWidthAndCaptype(int widthDp, int captype) {
		return widthDp;
	}

	public void setJson(String json) {
		this.json = json;
	}

	/**
	 * The HTML page that loads the captcha script with the options set by setJson.
	 */
	public String getContent(String jsUrl) {
		String options = TextUtils.isEmpty(json) ? "" : json;
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<script src=\"" + TextUtils.htmlEncode(jsUrl) + "\"></script>"
				+ "<script>window.captchaOptions={" + options + "};</script></body></html>";
	}

	public WebView getWebView(Context context, String jsUrl, VerifyListener listener) {
		this.listener = listener;
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadDataWithBaseURL(null, getContent(jsUrl), "text/html", "UTF-8", null);
		return webView;
	}

	public void release() {
		listener = null;
		json = null;
	}
}

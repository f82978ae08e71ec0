// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

/**
 * A frame that holds a platform web view and hands calls and callbacks on to it.
 */
public class WebView extends FrameLayout {
	private final android.webkit.WebView webView;
	private final WebSettings settings;
	private WebViewClient webViewClient;
	private WebChromeClient webChromeClient;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		webView = new android.webkit.WebView(context);
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		settings = new WebSettings(webView.getSettings());
		webView.setWebViewClient(new PlatformClient());
		webView.setWebChromeClient(new PlatformChromeClient());
	}

	public WebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		this(context, attrs, defStyle);
	}

	public android.webkit.WebView getPlatformWebView() {
		return webView;
	}

	public WebSettings getSettings() {
		return settings;
	}

	public void setWebViewClient(WebViewClient client) {
		webViewClient = client;
	}

	public void setWebChromeClient(WebChromeClient client) {
		webChromeClient = client;
	}

	public void setDownloadListener(final DownloadListener listener) {
		webView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		webView.loadUrl(url, additionalHttpHeaders);
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void removeJavascriptInterface(String name) {
		webView.removeJavascriptInterface(name);
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public int getProgress() {
		return webView.getProgress();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void reload() {
		webView.reload();
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public void clearCache(boolean includeDiskFiles) {
		webView.clearCache(includeDiskFiles);
	}

	public void clearHistory() {
		webView.clearHistory();
	}

	public void clearView() {
		webView.loadUrl("about:blank");
	}

	public void freeMemory() {
	}

	public void onResume() {
		webView.onResume();
	}

	public void onPause() {
		webView.onPause();
	}

	public void destroy() {
		removeView(webView);
		webView.destroy();
	}

	public HitTestResult getHitTestResult() {
		android.webkit.WebView.HitTestResult result = webView.getHitTestResult();
		return new HitTestResult(result.getType(), result.getExtra());
	}

	public static class HitTestResult {
		private final int type;
		private final String extra;

		HitTestResult(int type, String extra) {
			this.type = type;
			this.extra = extra;
		}

		public int getType() {
			return type;
		}

		public String getExtra() {
			return extra;
		}
	}

	private class PlatformClient extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			return webViewClient != null && webViewClient.shouldOverrideUrlLoading(WebView.this, url);
		}

		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			if (webViewClient != null) {
				webViewClient.onPageStarted(WebView.this, url, favicon);
			}
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			if (webViewClient != null) {
				webViewClient.onPageFinished(WebView.this, url);
			}
		}

		@Override
		public void onLoadResource(android.webkit.WebView view, String url) {
			if (webViewClient != null) {
				webViewClient.onLoadResource(WebView.this, url);
			}
		}

		@Override
		public void onReceivedError(android.webkit.WebView view, int errorCode, String description,
				String failingUrl) {
			if (webViewClient != null) {
				webViewClient.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}
		}

		@Override
		public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler handler,
				android.net.http.SslError error) {
			if (webViewClient == null) {
				handler.cancel();
				return;
			}
			webViewClient.onReceivedSslError(WebView.this, new SslErrorHandler(handler),
					new SslError(error));
		}

		@Override
		public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
				android.webkit.WebResourceRequest request) {
			if (webViewClient == null) {
				return null;
			}
			WebResourceResponse response = webViewClient.shouldInterceptRequest(WebView.this,
					new WebResourceRequest(request));
			if (response == null) {
				response = webViewClient.shouldInterceptRequest(WebView.this, request.getUrl().toString());
			}
			return response == null ? null : response.toPlatform();
		}
	}

	private class PlatformChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(android.webkit.WebView view, int newProgress) {
			if (webChromeClient != null) {
				webChromeClient.onProgressChanged(WebView.this, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			if (webChromeClient != null) {
				webChromeClient.onReceivedTitle(WebView.this, title);
			}
		}

		@Override
		public boolean onJsAlert(android.webkit.WebView view, String url, String message,
				android.webkit.JsResult result) {
			return webChromeClient != null
					&& webChromeClient.onJsAlert(WebView.this, url, message, new JsResult(result));
		}

		@Override
		public boolean onShowFileChooser(android.webkit.WebView view,
				final android.webkit.ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
			if (webChromeClient == null) {
				return false;
			}
			return webChromeClient.onShowFileChooser(WebView.this, new ValueCallback<Uri[]>() {
				@Override
				public void onReceiveValue(Uri[] value) {
					filePathCallback.onReceiveValue(value);
				}
			}, new WebChromeClient.FileChooserParams(params));
		}
	}
}

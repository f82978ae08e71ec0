// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public class WebResourceRequest {
	private final android.webkit.WebResourceRequest request;

	public WebResourceRequest(android.webkit.WebResourceRequest request) {
		this.request = request;
	}

	public Uri getUrl() {
		return request.getUrl();
	}

	public boolean isForMainFrame() {
		return request.isForMainFrame();
	}

	public String getMethod() {
		return request.getMethod();
	}

	public Map<String, String> getRequestHeaders() {
		return request.getRequestHeaders();
	}
}

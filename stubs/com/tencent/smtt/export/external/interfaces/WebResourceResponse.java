// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponse {
	private final String mimeType;
	private final String encoding;
	private final InputStream data;
	private int statusCode;
	private String reasonPhrase;
	private Map<String, String> headers;

	public WebResourceResponse(String mimeType, String encoding, InputStream data) {
		this.mimeType = mimeType;
		this.encoding = encoding;
		this.data = data;
	}

	public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
			Map<String, String> headers, InputStream data) {
		this(mimeType, encoding, data);
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.headers = headers;
	}

	public android.webkit.WebResourceResponse toPlatform() {
		if (reasonPhrase != null) {
			return new android.webkit.WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, headers, data);
		}
		return new android.webkit.WebResourceResponse(mimeType, encoding, data);
	}
}

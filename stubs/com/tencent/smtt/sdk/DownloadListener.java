// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

public interface DownloadListener {
	void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength);
}

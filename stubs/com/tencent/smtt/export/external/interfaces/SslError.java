// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

public class SslError {
	private final android.net.http.SslError error;

	public SslError(android.net.http.SslError error) {
		this.error = error;
	}

	public int getPrimaryError() {
		return error.getPrimaryError();
	}
}

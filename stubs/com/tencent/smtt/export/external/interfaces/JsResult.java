// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.export.external.interfaces;

public class JsResult {
	private final android.webkit.JsResult result;

	public JsResult(android.webkit.JsResult result) {
		this.result = result;
	}

	public void cancel() {
		result.cancel();
	}
}

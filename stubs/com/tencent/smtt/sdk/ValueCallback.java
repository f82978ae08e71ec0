// Stand-in for the Tencent X5 browser core SDK (TBS): only the members this app calls, handed on to android.webkit.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
	void onReceiveValue(T value);
}

/*
 * Result callback; here onSuccess delivers a KuqunNavigator from ObserverRegistry.
 */
package com.zaltatro.android.kuqun;

/**
 * 回调接口
 */
public interface KuqunCallback {
	public void onSuccess(Object data);

	public void onError(Object data);
}

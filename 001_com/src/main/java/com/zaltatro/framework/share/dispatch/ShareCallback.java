/*
 * Callback interface with a single no-argument completion notification method.
 */
package com.zaltatro.framework.share.dispatch;

public interface ShareCallback {
	public void onComplete();
}

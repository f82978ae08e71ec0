/*
 * Callback contract with a cancel hook and an error hook that carries a code, text and url.
 */
package com.zaltatro.common.userinfo.wxlogin;

public interface LoginFailureListener {
	void onCancel();
	void onError(int errorCode,String info,String url);
}

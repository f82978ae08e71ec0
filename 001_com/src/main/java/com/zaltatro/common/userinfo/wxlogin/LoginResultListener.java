/*
 * Single callback that receives a boolean login outcome from WeChatLoginHelper.
 */
package com.zaltatro.common.userinfo.wxlogin;

public interface LoginResultListener {
	void onResult(boolean isLogin);
}

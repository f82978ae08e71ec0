/*
 * Push content provider that stores itself for getInstance (null until created) and runs the
 * parent's onCreate only while PrivacyUtil.isNotAgreed() is true, otherwise returning true without
 * it.
 */
package com.zaltatro.common.app.provider;

import com.zaltatro.common.privacy.PrivacyUtil;
import com.zaltatro.sdk.push.websocket.diff.PushContentProvider;

public class HeguiPushContentProvider extends PushContentProvider {
	
	private static HeguiPushContentProvider INSTANCE;
	
	public static HeguiPushContentProvider getInstance(){
		return INSTANCE;
	}
	
	@Override
    public boolean onCreate() {
        INSTANCE = this;
        if (PrivacyUtil.isNotAgreed()) {//未同意隐私政策进行拦截
        return super.onCreate();
        }else{
        	return true;
        }
    }

}

/*
 * Content provider that records itself as a static instance when created, and runs the parent's
 * start-up only while PrivacyUtil reports the policy not agreed.
 */
package com.zaltatro.common.app.provider;

import com.huawei.hms.aaid.InitProvider;
import com.zaltatro.common.privacy.PrivacyUtil;

public class HeguiInitProvider extends InitProvider {
	

    private static HeguiInitProvider INSTANCE;
    
    public static HeguiInitProvider getInstance(){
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

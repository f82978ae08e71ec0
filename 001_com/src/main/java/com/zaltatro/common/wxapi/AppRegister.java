/*
 * On each broadcast it receives, creates a WeChat API instance with no app id and registers the
 * app under the key that SecretKeyManager returns for index 0.
 */
package com.zaltatro.common.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.SecretKeyManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将app注册到微信
 */
public class AppRegister extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // 将该app注册到微信
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(SecretKeyManager.getInstance().getSecretKey(0));
    }

}

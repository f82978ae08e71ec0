/*
 * Receives the URI that the QQ Music app returns after a verify, login or open request and passes
 * the outcome to the AuthManager singleton. It shows no screen and finishes in both onCreate and
 * onResume.
 */
package com.tencent.qqmusic.third.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.common.utils.DebugLog;

/**
 * <p>
 * QQ音乐授权回调页面
 */
public class CallbackActivity extends FragmentActivity {

    private static final String TAG = "CallbackActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSchemeInfos();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }

    private void getSchemeInfos() {
        Intent intent = getIntent();
        intent.getScheme();
        Uri uri = intent.getData();
        if (DebugLog.isDebug) DebugLog.debug(TAG, "uri:" + uri);
        if (uri != null) {
            //收到回调后进行登录或调用initSdk完成初始化
            String cmd = uri.getQueryParameter("cmd");
            // "open" replies are only logged and leave the auth attempt as it is.
            if ("open".equals(cmd)) {//open api 回调
                if (DebugLog.isDebug)
                    DebugLog.debug(TAG, "ret:" + uri.getQueryParameter("ret")); //打印执行结果
            } else if ("verify".equals(cmd)) {//verify 回调
                String ret = uri.getQueryParameter("ret");
                if (DebugLog.isDebug) DebugLog.debug(TAG, "verify ret = " + ret);
                // Verification ret "0" restarts the "hi" handshake through initSdk; any other
                // value, including a missing ret, ends the attempt with -3.
                if ("0".equals(ret)) {
                    AuthManager.getInstance().initSdk();
                } else {
                    AuthManager.getInstance().authResult(-3, "", "", "0");//验证失败
                    if (DebugLog.isDebug) DebugLog.debug(TAG, "authFailed");
                }
            } else {//login方式回调
                // Any other cmd is read as a login reply: qmlogin "1" retries initSdk, "0" reports
                // -2, and a missing or other value does nothing.
                String qmlogin = uri.getQueryParameter("qmlogin");
                if ("1".equals(qmlogin)) {
                    AuthManager.getInstance().initSdk();
                } else if ("0".equals(qmlogin)) {
                    AuthManager.getInstance().authResult(-2, "", "", "0");
                }
            }
        }
    }

}

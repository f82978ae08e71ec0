package com.zaltatro.common.useraccount.app.openplatform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.ugc.wusing.oauth.OAuthCodeFetcher;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.WebUrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page's login through the app's account (partner 1) and its open platform authorization
 * (partner 2): the page gets the login state, or the authorization code of the logged-in user.
 */
public class OpenPlatformAuthPresenter {

    private final Activity activity;
    private final WebUrlUtils page;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean destroyed;

    public OpenPlatformAuthPresenter(Activity activity, WebUrlUtils page) {
        this.activity = activity;
        this.page = page;
    }

    /** A logged-in user is told to the page at once; otherwise the app's login opens. */
    public void startLogin() {
        if (UserVipHelper.hasLoginUser()) {
            JSONObject result = new JSONObject();
            try {
                result.put("status", 1);
                result.put("userid", UserVipHelper.getLoginUserId());
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
            callPage("KgWebMobileCall.partnerLoginStatus", result);
        } else if (activity != null) {
            KGSystemUtil.startLoginFragment(activity, false, "H5");
        }
    }

    /** Asks the open platform for the logged-in user's authorization code and hands it to the page. */
    public void startOpenPlatformAuth() {
        if (!UserVipHelper.hasLoginUser()) {
            startLogin();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String code = null;
                try {
                    code = new OAuthCodeFetcher().fetchAuthCode();
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
                JSONObject result = new JSONObject();
                try {
                    result.put("status", code == null ? 0 : 1);
                    result.put("code", code == null ? "" : code);
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
                callPage("KgWebMobileCall.openPlatformAuthCode", result);
            }
        }, "open_platform_auth").start();
    }

    /** The login opened by startLogin does not answer through a result: nothing to take here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The page goes: answers that arrive later are dropped. */
    public void onDestroy() {
        destroyed = true;
    }

    private void callPage(final String function, final JSONObject result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && page != null) {
                    page.loadUrl("javascript:" + function + "(" + result.toString() + ")");
                }
            }
        });
    }
}

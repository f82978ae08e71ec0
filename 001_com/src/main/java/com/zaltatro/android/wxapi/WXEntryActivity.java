/*
 * Receives WeChat SDK callbacks for the app and routes them. onCreate and onNewIntent pass the
 * intent to IWXAPI.handleIntent, which calls back onReq or onResp. A request carrying an
 * app-extend message whose extInfo starts with a fixed deep-link prefix is resolved by
 * resolveFanxingUrl and opened through the splash activity. Other requests go to a share fragment
 * loaded by reflection. Responses are routed by their transaction string to the KTV module, the
 * one-shot login listener or share-result handling, and the activity finishes after each one.
 */
package com.zaltatro.android.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.delegate.ErrorReporter;
import com.zaltatro.ktv.delegate.KtvModuleLoader;
import com.zaltatro.ktv.delegate.KtvTargetManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 微信事件回调activity
 */
public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    private FragmentManager fragmentManager;
    /**
     * Holds the reflectively created share fragment, cast to the SDK handler interface so requests
     * can be forwarded to it.
     */
    private IWXAPIEventHandler shareFragment;
    private IWXAPI wxApi;
    /**
     * Static so a caller can register it before this activity is launched; it is cleared after one
     * login result.
     */
    public static WxLoginResultListener mWXLoginResultListener; // 微信登录结果回调

    public interface WxLoginResultListener {
        void onLoginResult(BaseResp paramBaseResp);
    }

    /**
     * Static and one-shot like the login listener; while it is set, it also suppresses the success
     * toast.
     */
    public static WxShareResultListener wxShareResultListener;

    public interface WxShareResultListener {
        void onShareResult(int errorCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses key index 0 from SecretKeyManager as the app id. handleIntent then parses the
        // launch intent and invokes this activity's onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, SecretKeyManager.getInstance().getSecretKey(0),
                true);
        wxApi.handleIntent(getIntent(), this);
    }

    private void replaceFragment(Fragment fragment) {
        // Stays null until showShareFragment sets it, so an earlier call does nothing.
        if (fragmentManager != null) {
            FragmentTransaction t = fragmentManager.beginTransaction();
            t.replace(ResourceIds.Id.simple_fragment, fragment);
            t.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which handleIntent then reads.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq arg0) {

        // A null request, or one that is not ShowMessageFromWX, goes to the share fragment. A
        // ShowMessageFromWX whose media is not an app-extend object gets no handling at all.
        if (arg0 != null && arg0 instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req realReq = (ShowMessageFromWX.Req) arg0;

            if (realReq.message != null && realReq.message.mediaObject instanceof WXAppExtendObject) {
                String extInfo = ((WXAppExtendObject) realReq.message.mediaObject).extInfo;

                // This prefix test omits the question mark. An extInfo that passes here but fails
                // resolveFanxingUrl's stricter check is opened unchanged.
                if (extInfo != null && extInfo.startsWith("kugouURL://start.fanxing")) {
                    String url = resolveFanxingUrl(((WXAppExtendObject) realReq.message.mediaObject).extInfo);

                    // 通过闪屏页打开解析后的链接
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    intent.setAction(Intent.ACTION_VIEW);
                    // The resolved URL is the intent data, and the splash activity is addressed by
                    // class name.
                    intent.setClassName(getApplicationContext(), "com.zaltatro.android.app.splash.SplashActivity");
                    startActivity(intent);
                    finish();
                } else {
                    showShareFragment(arg0);
                }
            }
        } else {
            showShareFragment(arg0);
        }
        Log.d("EntryWechat", "req");
    }

    private String resolveFanxingUrl(String originUrl) {
        String parseUrl = originUrl;

        // substring(25) removes exactly the checked prefix, which is 25 characters including its
        // question mark. The rest is URL-decoded as UTF-8 and parsed as JSON.
        if (!TextUtils.isEmpty(originUrl) && originUrl.startsWith("kugouURL://start.fanxing?")) {
            try {
                String encodeUrl = URLDecoder.decode(originUrl.substring(25, originUrl.length()), "UTF-8");
                JSONObject obj = new JSONObject(encodeUrl);
                // The original string is returned unless the JSON sets is_start_weixin to true and
                // has a non-empty real_content. For example,
                // {"is_start_weixin":true,"real_content":"x"} yields "x". Decoding and JSON errors
                // are logged and also return the original.
                if (obj.optBoolean("is_start_weixin", false)) {
                    String realContent = obj.optString("real_content");
                    if (!TextUtils.isEmpty(realContent)) {
                        parseUrl = realContent;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.log("log.test", e.getMessage());
            } catch (JSONException e) {
                DebugLog.log("log.test", e.getMessage());
            }
        }

        return parseUrl;
    }

    private void showShareFragment(BaseReq arg0) {
        // The layout is set before the transaction so the simple_fragment container exists.
        // fragmentManager is assigned before replaceFragment, which otherwise does nothing.
        setContentView(ResourceIds.Layout2.comm_wx_entry_layout);
        fragmentManager = getSupportFragmentManager();
        try {
            // The class is checked by name, so when it is absent no fragment is shown and the
            // request goes unanswered.
            if (isClassAvailable("com.zaltatro.android.share.WXShareFragment")) {
                Fragment fragment = (Fragment) (Class.forName("com.zaltatro.android.share.WXShareFragment")
                        .newInstance());
                shareFragment = (IWXAPIEventHandler) fragment;
                replaceFragment(fragment);
                // The same request is handed to the fragment after its transaction is committed.
                shareFragment.onReq(arg0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResp(BaseResp paramBaseResp) {
        // An empty or null transaction goes straight to share-result handling, without the
        // group-share report.
        if (!TextUtils.isEmpty(paramBaseResp.transaction)) {
            // KTV-prefixed responses are forwarded to the KTV module's own WeChat API once the
            // module loads; load errors go to ErrorReporter.
            if (paramBaseResp.transaction.startsWith("KTV")) {
                KtvModuleLoader
                        .loadOnCurrentThread("WXEntryActivity.java#onResp")
                        .subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                ((KtvTargetManager) o).getWxApi().onResp(paramBaseResp);
                            }
                        }, new ErrorReporter());
            } else if (paramBaseResp.transaction.equals("weixin_login")) {
                // 微信登录流程
                if (mWXLoginResultListener != null) {
                    // Cleared after use, so a later login needs a new registration and this
                    // listener is not called twice.
                    mWXLoginResultListener.onLoginResult(paramBaseResp);
                    mWXLoginResultListener = null;
                }
            } else {
                handleShareResult(paramBaseResp);
                // Runs only for non-empty transactions, because reportKuqunShare reads the
                // transaction's prefix.
                reportKuqunShare(paramBaseResp);
            }
        } else {
            handleShareResult(paramBaseResp);
        }
        Log.d("EntryWechat", "paramBaseResp");
        // Finishes after every response, whichever branch ran.
        finish();
    }

    private boolean isClassAvailable(String className) {
        boolean flag = false;

        try {
            Class.forName(className);
            // Any exception from the lookup leaves the result false.
            flag = true;
        } catch (Exception e) {

        }

        return flag;
    }

    public static void setWXLoginResultListener(WxLoginResultListener listener) {
        mWXLoginResultListener = listener;
    }

    public static void setWxShareResultListener(WxShareResultListener listener) {
        wxShareResultListener = listener;
    }

    /**
     * 处理分享结果
     */
    private void handleShareResult(BaseResp resp) {
        // Only success, user cancel and auth denied get a toast and an APM report. Any other code
        // skips both but still reaches the listener below.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            if (wxShareResultListener == null) {
                // With a listener set, success goes to the listener instead of a toast; the cancel
                // and denial toasts show either way.
                ToastUtils.showToast(KGCommonApplication.getContext(), "分享成功");
            }
            ShareApmReporter.successToGoOnTheWholeFlow();
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            ToastUtils.showToast(KGCommonApplication.getContext(), "取消分享");
            ShareApmReporter.failedToGoOnTheWholeFlow(
                    "E6",
                    8,
                    ShareApmReporter.TYPE_PRIMARY);
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            ToastUtils.showToast(KGCommonApplication.getContext(), "分享失败");
            ShareApmReporter.failedToGoOnTheWholeFlow(
                    "E5",
                    8,
                    ShareApmReporter.TYPE_SECONDARY);
            break;
        }

        if (wxShareResultListener != null) {
            wxShareResultListener.onShareResult(resp.errCode);
            wxShareResultListener = null;
        }
    }

    /**
     * 上报酷群分享事件
     */
    private void reportKuqunShare(BaseResp resp) {
        boolean isSendSucceed = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // Only transactions with the group-share prefix are reported. A failure first attaches the
        // fs value; then the success flag is recorded and the entry is closed with -2.
        if (resp.transaction.startsWith("KUGOUshare_kuqun")) {
            if (!isSendSucceed) {
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KUQUN_SHARE, "fs",
                        "4211102");
            }
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KUQUN_SHARE, isSendSucceed);
            ApmReporter.getInstance().endData(ApmDataEnum.APM_KUQUN_SHARE, -2);
        }
    }
}

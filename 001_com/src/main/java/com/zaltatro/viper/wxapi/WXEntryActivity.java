/*
 * Receives WeChat SDK callbacks for login, sharing and a fanxing app-extend launch, and routes
 * each one before closing. onCreate and onNewIntent hand the intent to the IWXAPI, which calls
 * back onReq or onResp. Requests carrying a fanxing extInfo become a VIEW intent for the splash
 * activity; other requests load a share fragment by reflection and forward to it. Responses are
 * routed by their transaction string to the KTV module, the login listener or share-result
 * handling, and the activity finishes after every response. Both listeners are static and cleared
 * after one delivery.
 */
package com.zaltatro.viper.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.share.ShareApmReporter;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.viper.ViperPointShareManager;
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

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    /**
     * Set only when the share fragment is created by reflection in handleRequest.
     */
    private IWXAPIEventHandler shareFragment;
    /**
     * Stays null until handleRequest runs, and replaceFragment does nothing while it is null.
     */
    private FragmentManager fragmentManager;
    /**
     * Static, so it outlives any single activity instance. onResp clears it after delivering a
     * login result.
     */
    public static WxLoginResultListener mWXLoginResultListener;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The app id comes from SecretKeyManager slot 0. handleIntent then calls onReq or onResp
        // on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, SecretKeyManager.getInstance()
                .getSecretKey(0), true);
        wxApi.handleIntent(getIntent(), this);
    }

    private void replaceFragment(Fragment fragment) {
        if (fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Needs the layout set in handleRequest, which provides the simple_fragment container.
            ft.replace(com.zaltatro.common.ResourceIds.Id.simple_fragment, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because the next call reads getIntent(); without it the old
        // intent would be handled again.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq != null && baseReq instanceof ShowMessageFromWX.Req) {
            ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
            // A ShowMessageFromWX request whose message is null or carries another media type goes
            // to neither branch below and is only logged.
            if (req.message != null && req.message.mediaObject instanceof WXAppExtendObject) {
                String extInfo = ((WXAppExtendObject) req.message.mediaObject).extInfo;
                // This prefix test has no '?', while parseFanxingContent also requires '?'. A
                // match without the '?' is passed to Uri.parse unchanged.
                if (extInfo != null && extInfo.startsWith("kugouURL://start.fanxing")) {
                    String content = parseFanxingContent(((WXAppExtendObject) req.message.mediaObject).extInfo);
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(content));
                    intent.setAction("android.intent.action.VIEW");
                    intent.setClassName(getApplicationContext(), "com.zaltatro.android.app.splash.SplashActivity");
                    startActivity(intent);
                    finish();
                } else {
                    handleRequest(baseReq);
                }
            }
        } else {
            handleRequest(baseReq);
        }
        Log.d("EntryWechat", "req");
    }

    /**
     * 解析fanxing 微信回调内容
     */
    private String parseFanxingContent(String content) {
        if (TextUtils.isEmpty(content) || !content.startsWith("kugouURL://start.fanxing?")) {
            return content;
        }

        String realContent = content;
        try {
            String params = URLDecoder.decode(content.substring(25, content.length()), "UTF-8");
            JSONObject tempJson = new JSONObject(params);
            if (tempJson.optBoolean("is_start_weixin", false)) {
                realContent = tempJson.optString("real_content");
                if (TextUtils.isEmpty(realContent)) {
                    realContent = content;
                }
            } else {
                realContent = content;
            }
        } catch (UnsupportedEncodingException e) {
            DebugLog.error("log.test", e.getMessage());
        } catch (JSONException e) {
            DebugLog.error("log.test", e.getMessage());
        }
        return realContent;
    }

    private void handleRequest(BaseReq baseReq) {
        // The layout is only set on this path, so fanxing launches never inflate it.
        setContentView(com.zaltatro.common.ResourceIds.Layout2.comm_wx_entry_layout);
        fragmentManager = getSupportFragmentManager();
        // The share fragment is optional. When its class cannot be loaded, the request is dropped
        // without a fragment.
        if (isClassAvailable("com.zaltatro.android.share.WXShareFragment")) {
            try {
                Fragment fragment = (Fragment) Class.forName("com.zaltatro.android.share.WXShareFragment").newInstance();
                shareFragment = (IWXAPIEventHandler) fragment;
                replaceFragment(fragment);
                // The fragment is committed before the request is forwarded to it. Any failure in
                // creating it or forwarding is printed and swallowed.
                shareFragment.onReq(baseReq);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResp(final BaseResp resp) {
        // A "KTV" prefix goes to the KTV module and "weixin_login" goes to the login listener. Any
        // other non-empty transaction gets share handling plus the group-share report, and an
        // empty one gets share handling only.
        if (!TextUtils.isEmpty(resp.transaction)) {
            if (resp.transaction.startsWith("KTV")) {
                // Loads the KTV module on the current thread and passes the response to that
                // module's own WeChat API. Load errors go to ErrorReporter.
                KtvModuleLoader.loadOnCurrentThread("WXEntryActivity.java#onResp")
                        .subscribe(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                dispatchKtv((KtvTargetManager) o);
                            }

                            public void dispatchKtv(KtvTargetManager targetManager) {
                                targetManager.getWxApi().onResp(resp);
                            }
                        }, new ErrorReporter());
            } else if (resp.transaction.equals("weixin_login")) {
                if (mWXLoginResultListener != null) {
                    mWXLoginResultListener.onLoginResult(resp);
                    // Cleared so a later login response cannot reach a stale listener.
                    mWXLoginResultListener = null;
                }
            } else {
                handleShareResult(resp);
                reportKuqunShare(resp);
            }
        } else {
            handleShareResult(resp);
        }

        Log.d("EntryWechat", "paramBaseResp");
        // Every response path ends here, so this activity never stays open after a callback.
        finish();
    }

    private boolean isClassAvailable(String strClass) {
        boolean bIsClassAvailable = true;
        try {
            // Any exception during loading counts as unavailable.
            Class.forName(strClass);
        } catch (Exception exp) {
            bIsClassAvailable = false;
        }
        return bIsClassAvailable;
    }

    public static void setWXLoginResultListener(WxLoginResultListener listener) {
        mWXLoginResultListener = listener;
    }

    public static void setWxShareResultListener(WxShareResultListener listener) {
        wxShareResultListener = listener;
    }

    /**
     * Like the login listener, this is static and one-shot: handleShareResult clears it after
     * calling it.
     */
    public static WxShareResultListener wxShareResultListener;

    public interface WxLoginResultListener {

        void onLoginResult(BaseResp resp);
    }

    public interface WxShareResultListener {

        void onResult(int errorCode);
    }

    /**
     * 处理WX回调分享结果
     *
     * @param resp WX回调参数
     */
    private void handleShareResult(final BaseResp resp) {

        // Only three codes are handled here. Any other errCode shows no toast and reports nothing,
        // though a registered listener is still notified below.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 分享失败
                ToastUtils.show(KGCommonApplication.getContext(), "分享失败");
                ShareApmReporter.failedToGoOnTheWholeFlow("E5", 8, ShareApmReporter.TYPE_SECONDARY);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消分享
                ToastUtils.show(KGCommonApplication.getContext(), "取消分享");
                ShareApmReporter.failedToGoOnTheWholeFlow("E6", 8, ShareApmReporter.TYPE_PRIMARY);
                break;
            case BaseResp.ErrCode.ERR_OK:// 用户分享成功
                // When a listener is registered, no success toast is shown here.
                if(wxShareResultListener==null) {
                    ViperPointShareManager viperShare = ViperPointShareManager.getInstance();
                    // The points toast and completeTask(4) happen only when the share-song setting
                    // is on and tryAwardToday returns false. Otherwise a plain success toast is
                    // shown.
                    if (AudioSettingsPreferences.getInstance().isShareSongOrList() && !viperShare.tryAwardToday()) {
                        ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.ResourceIds.StringRes2.viper_point_add_by_share_success);
                        UserCenterManager.getInstance().completeTask(4);
                    } else {
                        ToastUtils.show(KGCommonApplication.getContext(), com.zaltatro.common.ResourceIds.StringRes2.share_success);
                    }
                }
                ShareApmReporter.successToGoOnTheWholeFlow();
                break;
        }

        if (wxShareResultListener != null) {
            // The listener receives the raw errCode for every result, then is cleared.
            wxShareResultListener.onResult(resp.errCode);
            wxShareResultListener = null;
        }
    }

    private void reportKuqunShare(BaseResp resp) {
        boolean isSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // Only transactions starting with "KUGOUshare_kuqun" are reported. On failure, "fs" is
        // recorded with a fixed value first; then the flag and end mark are written.
        if (resp.transaction.startsWith("KUGOUshare_kuqun")) {
            if (!isSuccess) {
                ApmReporter.getInstance().addKeyValue(ApmDataEnum.APM_KUQUN_SHARE, "fs", "4211102");
            }
            ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KUQUN_SHARE, isSuccess);
            ApmReporter.getInstance().endData(ApmDataEnum.APM_KUQUN_SHARE, -2L);
        }
    }

}

/*
 * Shows one third-party account row for QQ, Weibo or WeChat (platformType 1, 3 or 36) and runs its
 * bind and unbind flows. Clicking an unbound row starts that platform's SDK authorization. Each
 * successful callback ends in bindThirdAccount, which sends a login or unbind request on an io
 * thread. On the main thread it then moves the row between bound (bindState 1) and unbound
 * (bindState 3), or shows an error. Clicking a bound row opens a bottom sheet whose option sends
 * the unbind request. The host must call setActivity before any click, forward activity results
 * through getOnActivityResult for QQ and Weibo, and call releaseSubscriptions to cancel work still
 * running.
 */
package com.zaltatro.android.useraccount.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.dialog8.DialogListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.thirdparty.qq.QqAuthError;
import com.zaltatro.common.thirdparty.qq.auth.QqAuth;
import com.zaltatro.common.thirdparty.qq.auth.QqAuthListener;
import com.zaltatro.common.sdk.weibo.auth.WeiboAuthBaseListener;
import com.zaltatro.common.share.model.ActivityShareModel;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.useraccount.ThirdPartyTokenStore;
import com.zaltatro.common.useraccount.app.auth.LoginViewCallback;
import com.zaltatro.common.useraccount.app.auth.QQLoginResultHandler;
import com.zaltatro.common.useraccount.app.auth.ResultCallback;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;
import com.zaltatro.common.useraccount.entity.LoginResult;
import com.zaltatro.common.useraccount.login.LoginRequester;
import com.zaltatro.common.useraccount.login.PartnerBindRequester;
import com.zaltatro.common.useraccount.login.WeiboUserFetcher;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecretKeyManager;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.wxapi.WeixinLoginHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.common.UiError;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ThirdAccountBindingView extends EditAccountInfoRelativeLayout implements View.OnClickListener, LoginViewCallback, ResultCallback {

    /**
     * Row state read by onClick and the auth callbacks. 1 means bound, so a click offers
     * unbinding. 3 means unbound, so a click authorizes and then logs in. 2 makes clicks do
     * nothing. Any other value, such as the initial 0, still starts authorization, but the QQ and
     * Weibo callbacks then act on neither branch.
     */
    public int bindState;
    /**
     * Holds the Weibo user lookup started by queryBindingStatus, which cancels the previous lookup
     * before starting a new one.
     */
    Subscription loginSubscription;
    Subscription pendingSubscription;
    /**
     * Holds the WeChat code-for-token exchange, which is replaced the same way each time
     * fetchWeChatUserInfo runs.
     */
    Subscription tokenSubscription;
    /**
     * Holds the latest login or unbind request, so only the newest request's result reaches
     * handleLoginResult.
     */
    Subscription bindSubscription;
    QQLoginResultHandler loginHelper;
    ActivityShareModel sinaAuth;
    /**
     * Selects the platform for every switch in this class: 1 is QQ, 3 is Weibo and 36 is WeChat.
     * Any other value starts no authorization and tracks no event.
     */
    public int platformType;
    MessageDialog errorDialog;
    AbsFrameworkActivity activity;
    String logTag = "zzm-login";
    Context context;
    BottomDialog unbindDialog;
    private ActivityResultListener activityResultListener;
    /**
     * Set when a WeChat request is sent and cleared only on ERR_OK, so dismissWeChatProgress can
     * still remove the spinner after a cancelled or failed attempt.
     */
    boolean weChatAuthPending;
    QqAuth qqAuth;

    public ThirdAccountBindingView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The view is passed as both the login view callback and the result callback; the handler
        // drives the spinner through showLoading and hideLoading.
        loginHelper = new QQLoginResultHandler(this, this);
        contentView.setOnClickListener(this);

        // Routes results from the host activity to whichever SDK started the current flow, chosen
        // by platformType: QQ goes to loginHelper and Weibo goes to sinaAuth. sinaAuth stays null
        // until getSinaAutho has run.
        activityResultListener = new ActivityResultListener() {
            @Override
            public void onActivityResult(int reqCode, int resultCode, Intent data) {
                if (platformType == 1) {
                    loginHelper.onActivityResult(reqCode, resultCode, data);
                }

                if (platformType == 3 && sinaAuth != null) {
                    if (sinaAuth != null) {
                        sinaAuth.onActivityResult(reqCode, resultCode, data);
                    }
                }
            }
        };

    }

    /**
     * A true isBinded only hides the row and changes no state. Otherwise the row takes the
     * platform and shows displayName, or a generic bound label when the name is empty. Past the
     * early return isBinded is false, so bindState always becomes 1 here.
     */
    public void setBindStatus(int platformType, String displayName, boolean isBinded) {
        if (isBinded) {
            contentView.setVisibility(View.GONE);
            return;
        }

        this.platformType = platformType;
        if (TextUtils.isEmpty(displayName)) {
            valueText.setText( "已绑定" );
        } else {
            valueText.setText( displayName );
        }
        bindState = isBinded ? 2 : 1;
        updateState(0,true, displayName);
    }

    /**
     * Marks the row unbound (state 3), so the next click starts authorization instead of opening
     * the unbind sheet.
     */
    public void setIsUnBind(int platformType) {
        this.platformType = platformType;
        bindState = 3; //unbind
        updateState(0,false, null);
    }

    /**
     * Shows registerTip only when the account is a registered one.
     */
    private void setIsRegisterAccount(boolean isRegisterAccount) {
        registerTip.setVisibility(isRegisterAccount ? View.VISIBLE : View.GONE);
    }

    public void setActivity(AbsFrameworkActivity activity) {
        this.activity = activity;
    }

    /**
     * The host activity must pass its onActivityResult calls to this listener, or the QQ and Weibo
     * SDKs never report back.
     */
    public ActivityResultListener getOnActivityResult() {
        return activityResultListener;
    }

    /**
     * Creates QqAuth lazily with the secret key at index 3. If the SDK class fails to initialize,
     * qqAuth stays null, so no spinner is shown and no authorization starts. Any other exception
     * is swallowed by the outer catch. On success the spinner stays up until the bind request's
     * result dismisses it.
     */
    public void getQQAutho() {
        try {
            platformType = 1;
            if (qqAuth == null) {
                try {
                    qqAuth = new QqAuth(SecretKeyManager.getInstance().getSecretKey(3), activity);
                } catch (ExceptionInInitializerError e) {
                    qqAuth = null;
                }
            }
            if (qqAuth != null) {
                activity.showProgressDialog();
            }
            if (qqAuth != null) {
                qqAuth.authorize(activity, "all", qqAuthListener);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Receives the QQ authorize result. The superclass casts the success object to JSONObject and
     * shows error text. This subclass also dismisses the spinner on cancel and error, and binds or
     * unbinds from the token data.
     */
    QqAuthListener qqAuthListener = new JsonResponseCallback() {
        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
        }

        @Override
        public void onCancel() {
            super.onCancel();
            activity.dismissProgressDialog();
        }

        @Override
        public void onError(QqAuthError error) {
            super.onError(error);
            activity.dismissProgressDialog();
        }

        @Override
        protected void onJsonSuccess(JSONObject obj) {
            // getString and getLong throw when a key is missing. In that case the catch prints the
            // trace and no request is sent.
            try {
                final String accessToken = obj.getString("access_token");
                final String openId = obj.getString("openid");
                final long expiresIn = obj.getLong("expires_in");
                // The token and openid are stored on qqAuth only when both are non-empty, so the
                // following getUserInfo call can use them.
                if (!TextUtils.isEmpty(accessToken)
                        && !TextUtils.isEmpty(String.valueOf(expiresIn))
                        && !TextUtils.isEmpty(openId)) {
                    qqAuth.setAccessToken(accessToken, String.valueOf(expiresIn));
                    qqAuth.setOpenId(openId);
                }
                // While unbound (3), the user's nickname is fetched first and the login is sent
                // from UserInfoCallback. While bound (1), a successful authorization sends the
                // unbind request directly.
                if (bindState == 3) {
                    qqAuth.getUserInfo(activity, new UserInfoCallback(accessToken, openId));
                } else if (bindState == 1) {
                    bindThirdAccount(true, openId, accessToken, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // State 2 makes the row inert, and with no network the click is dropped without any
        // message.
        if (bindState == 2) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            return;
        }

        if (bindState == 1) {
            showUnbindDialog();
        } else {
            startAuthorization();
            reportLoginEvent();
        }

    }

    /**
     * Tracks which platform's bind row was tapped, using the same platform codes as
     * startAuthorization.
     */
    private void reportLoginEvent() {
        switch (platformType) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_CLICK_QQ));
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_CLICK_SINA));
                break;
            case 36:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_CLICK_WECHAT));
                break;
        }
    }

    /**
     * Called only after a successful bind result, with platformType read at that moment.
     */
    private void reportBindEvent() {
        switch (platformType) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_SUCCESS_QQ));
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_SUCCESS_SINA));
                break;
            case 36:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.BIND_SUCCESS_WECHAT));
                break;
        }
    }

    /**
     * Called only after a successful unbind result.
     */
    private void reportUnbindEvent() {
        switch (platformType) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_SUCCESS_QQ));
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_SUCCESS_SINA));
                break;
            case 36:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_SUCCESS_WECHAT));
                break;
        }
    }

    /**
     * Tracks the tap on the unbind option, which is sent right after the unbind request starts.
     */
    private void reportUnbindClickEvent() {
        switch (platformType) {
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_CLICK_QQ));
                break;
            case 3:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_CLICK_SINA));
                break;
            case 36:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(contentView.getContext(), EasyTraceIds.UNBIND_CLICK_WECHAT));
                break;
        }
    }

    /**
     * Picks the SDK flow from platformType; values other than 1, 3 and 36 do nothing.
     */
    private void startAuthorization() {
        switch (platformType) {
            case 1:
                getQQAutho();
                break;
            case 3:
                getSinaAutho();
                break;
            case 36:
                getWeChatAutho();
                break;
        }
    }

    /**
     * A new ActivityShareModel is created for each attempt and kept in sinaAuth, so the
     * activity-result listener forwards results to the current one.
     */
    private void getSinaAutho() {
        sinaAuth = new ActivityShareModel(activity);
        if (sinaAuth != null) {
            activity.showProgressDialog();
        }
        sinaAuth.authorize(new SinaAuthListener());

    }

    /**
     * Turns the Weibo OAuth token into the next step based on bindState. State 1 sends the unbind
     * request, and state 3 looks up the Weibo user and then logs in. Cancel and error only dismiss
     * the spinner and log in debug builds.
     */
    private class SinaAuthListener extends WeiboAuthBaseListener {
        @Override
        public void onComplete(Oauth2AccessToken token) {
            final String accessToken = token.getAccessToken();
            final String expiresIn = String.valueOf(token.getExpiresTime());
            final String uid = token.getUid();
            if (bindState == 1) {
                bindThirdAccount(true, uid, accessToken, null);
            } else if (bindState == 3) {
                queryBindingStatus(accessToken, uid);
            }

            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "sina---onComplete ---uid:" + uid);
            }
        }

        @Override
        public void onCancel() {
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "sina---onCancel");
            }
            activity.dismissProgressDialog();
        }

        @Override
        public void onError(UiError e) {
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "sina---exception" + e.errorMessage);
            }
            activity.dismissProgressDialog();
        }

    }

    /**
     * Despite its name, this fetches the Weibo user's screen name on an io thread and then calls
     * bindThirdAccount to log in with the uid, the token and that name. The emitted empty string
     * is ignored; it only moves the blocking fetch off the UI thread.
     */
    private void queryBindingStatus(final String accessTokenOfSina, final String uidOfSina) {
        if (this.loginSubscription != null && !this.loginSubscription.isUnsubscribed()) {
            this.loginSubscription.unsubscribe();
        }
        this.loginSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
            public Boolean queryUser(String log) {
                WeiboUserFetcher weiboUserFetcher = new WeiboUserFetcher();
                WeiboUserFetcher.WeiboUser weiboUser = weiboUserFetcher.fetchUser(accessTokenOfSina,
                        uidOfSina);
                bindThirdAccount(false, uidOfSina, accessTokenOfSina, weiboUser.screenName);
                return true;
            }

            @Override
            public java.lang.Object call(java.lang.Object arg0) {
                return queryUser((java.lang.String) arg0);
            }
        }).subscribe();
    }

    /**
     * Checks that WeChat is installed before showing the spinner; otherwise a toast is shown and
     * nothing else happens. The listener is registered on WXEntryActivity before the auth request
     * is sent, so the result callback is in place when WeChat returns.
     */
    private void getWeChatAutho() {
        final WeixinLoginHelper weixinLoginHelper = new WeixinLoginHelper(activity);
        if (!weixinLoginHelper.isWeixinInstalled()) {
            ToastUtils.showToast(getContext(), com.zaltatro.viper.R.string.kg_weixin_login_toast);
            return;
        }
        activity.showProgressDialog();
        weChatAuthPending = true;
        WXEntryActivity.setWXLoginResultListener(new WXEntryActivity.WxLoginResultListener() {
            @Override
            public void onLoginResult(BaseResp resp) {
                // ERR_OK carries a SendAuth.Resp whose code is exchanged for a token. -2 (user
                // cancel), -4 (auth denied) and every other code only dismiss the spinner and
                // leave weChatAuthPending set.
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        weChatAuthPending = false;
                        fetchWeChatUserInfo(((SendAuth.Resp) resp).code);
                        break;
                    case -4:
                    case -2:
                        activity.dismissProgressDialog();
                        break;
                    default:
                        activity.dismissProgressDialog();
                }
            }
        });
        weixinLoginHelper.sendAuthRequest();
    }

    /**
     * Runs the code-for-token exchange and the user info lookup on an io thread. An expired token,
     * or a missing or empty token, ends the flow after dismissing the spinner. Otherwise the
     * openId, when present, is saved to ThirdPartyTokenStore before binding.
     */
    private void fetchWeChatUserInfo(final String oauthCode) {
        if (tokenSubscription != null && !tokenSubscription.isUnsubscribed()) {
            tokenSubscription.unsubscribe();
        }
        tokenSubscription = Observable.just(oauthCode).subscribeOn(Schedulers.io()).map(new Func1() {
            public Boolean exchangeCode(String oauthCode2) {
                WeixinLoginHelper weixinLoginHelper = new WeixinLoginHelper(activity);
                WeixinLoginHelper.WeixinAccessToken weixinAccessToken = weixinLoginHelper.getAccessToken(
                        oauthCode2);
                if (weixinAccessToken != null && weixinAccessToken.expired) {
                    activity.dismissProgressDialog();
                    return true;
                } else if (weixinAccessToken == null || TextUtils.isEmpty(weixinAccessToken.accessToken)) {
                    activity.dismissProgressDialog();
                    return true;
                }
                String accessTokenOfWechat = weixinAccessToken.accessToken;
                String openIdOfWechat = weixinAccessToken.openId;
                if (!TextUtils.isEmpty(openIdOfWechat)) {
                    ThirdPartyTokenStore.saveWechatOpenId(openIdOfWechat);
                }
                // The OAuth code, not the openId, is passed on to bindWithWeChatInfo. It ends up
                // as bindThirdAccount's openId argument.
                bindWithWeChatInfo(accessTokenOfWechat, openIdOfWechat, oauthCode2);
                return true;
            }

            @Override
            public java.lang.Object call(java.lang.Object arg0) {
                return exchangeCode((java.lang.String) arg0);
            }
        }).subscribe();
    }

    /**
     * Makes a blocking user info call on the calling thread; in this class it is reached from the
     * io thread of fetchWeChatUserInfo. If the lookup fails, the login still goes ahead with an
     * empty nickname. In both cases oauthCode is sent in the openId slot.
     */
    public void bindWithWeChatInfo(final String accessTokenOfWechat,
                                   final String openIdOfWechat, final String oauthCode) {
        WeixinLoginHelper weixinHelper = new WeixinLoginHelper(activity);
        WeixinLoginHelper.WeixinUserInfo weixinUser = weixinHelper.findUserInfo(
                accessTokenOfWechat, openIdOfWechat);
        if (weixinUser.failed) {
            bindThirdAccount(false, oauthCode, accessTokenOfWechat, "");
        } else {
            bindThirdAccount(false, oauthCode, accessTokenOfWechat, weixinUser.nickname);
        }
    }

    /**
     * True sends the unbind request (PartnerBindRequester.requestPartnerUnbind, whose URL key is
     * listenUsermoduleUrlUnbindOpenplatidByToken) and on success moves the view to the unbound
     * state (3). False sends a login request and on success shows the returned name
     * (state 1). Callers reach this from the io threads of queryBindingStatus and
     * fetchWeChatUserInfo as well as from the UI thread, so the spinner is posted with
     * runOnUiThread and the result is observed on the main thread.
     */
    public void bindThirdAccount(final boolean isUnbind, final String openId, final String accessToken, final String nickname) {
        // Cancels any previous request first, so a later click replaces an earlier one and the
        // older result is dropped.
        if (bindSubscription != null && !bindSubscription.isUnsubscribed()) {
            bindSubscription.unsubscribe();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgressDialog();
            }
        });
        bindSubscription = Observable
                .create(new Observable.OnSubscribe() {
                    public void subscribeLogin(Subscriber<? super LoginResult> subscriber) {
                        LoginResult res;
                        // The unbind branch uses only platformType, so callers pass null for the
                        // other arguments. The login branch sets the last flag only for WeChat
                        // (36).
                        if (isUnbind) {
                            PartnerBindRequester bindRequester = new PartnerBindRequester();
                            res = bindRequester.requestPartnerUnbind(platformType);
                        } else {
                            LoginRequester requester = new LoginRequester();
                            boolean isManual = false;
                            res = requester.login(platformType, openId,
                                    accessToken, nickname, false,
                                    isManual, platformType == 36);
                        }
                        subscriber.onNext(res);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void call(Object arg0) {
                        subscribeLogin((Subscriber<? super LoginResult>) arg0);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void handleLoginResult(LoginResult res) {
                        activity.dismissProgressDialog();
                        // A code of 1 means success. A null result becomes errorCode -1 and is
                        // reported as a network error. Otherwise errorCode equals
                        // res.getErrorCode() in every branch below.
                        if (res == null || res.getCode() != 1) {
                            int errorCode = res == null ? -1 : res.getErrorCode();
                            String platform = "";
                            if (platformType == 1)
                                platform = "QQ";
                            else if (platformType == 3)
                                platform = "微博";
                            else if (platformType == 36)
                                platform = "微信";

                            if (res == null) {
                                ToastUtils.showToast(getContext(), "网络错误,请稍后重试");
                            } else if (res.getErrorCode() == 30710 && !TextUtils.isEmpty(res.getErrorMessage())) {
                                if (res.getErrorMessage().startsWith("kgopen")) {
                                    String message = "绑定失败，该" + platform + "号已绑定酷狗账号";
                                    ToastUtils.showToast(getContext(), message);
                                } else {
                                    // Only one error dialog is kept; an older one still showing is
                                    // dismissed before it is replaced.
                                    if (errorDialog != null && errorDialog.isShowing()) errorDialog.dismiss();
                                    errorDialog = new MessageDialog(activity);
                                    errorDialog.setTitle( "绑定失败" );
                                    String message = "绑定失败，该" + platform + "号已绑定如下酷狗账号：" + res.getErrorMessage();
                                    SpannableStringBuilder builder = new SpannableStringBuilder(message);
                                    int highLightColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
                                    // The offset 18 is fixed. For a two-character platform name
                                    // the text before the returned name is 19 characters (6 + 2 +
                                    // 11). The highlight therefore starts at the full-width colon
                                    // and runs to the end of the message.
                                    builder.setSpan(new ForegroundColorSpan(highLightColor), 18, message.length(),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    errorDialog.getMessageView().setText(builder);
                                    errorDialog.setButtonMode(1);
                                    // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
                                    errorDialog.getMessageView().setGravity(1);
                                    errorDialog.setPositiveText( "我知道了" );
                                    errorDialog.show();
                                }
                            }
                            else {
                                String message = "";
                                // Known bind and unbind codes get fixed texts. Any other code uses
                                // ErrorMessageUtil's text when it has one, and a generic network
                                // message otherwise. 30710 reaches this chain only when its
                                // message was empty.
                                if (errorCode == 30761) {
                                    message = "已绑定当前酷狗账号";
                                } else if (errorCode == 30762) {
                                    message = "当前账号已经绑定过" + platform;
                                } else if (errorCode == 30763) {
                                    message = "解绑账号和之前绑定账号不一致";
                                } else if (errorCode == 30764) {
                                    message = "注册账号，不能解绑";
                                } else if (errorCode == 30710) {
                                    message = "绑定失败，该" + platform + "号已绑定酷狗账号";
                                } else if (!TextUtils.isEmpty(ErrorMessageUtil.getMessage(res.getErrorCode(), null))) {
                                    message = ErrorMessageUtil.getMessage(res.getErrorCode(), null);
                                } else {
                                    message = "网络错误,请稍后重试";
                                }
                                ToastUtils.showToast(getContext(), message);
                            }

                        } else {
                            // On success the row is flipped through setIsUnBind or setBindStatus,
                            // and these set the state that the next click reads. A bind shows
                            // res.getName(), or a generic bound label when that name is empty.
                            if (isUnbind) {
                                setIsUnBind(platformType);
                                ToastUtils.showToast(getContext(), "成功解除绑定");
                                reportUnbindEvent();
                            } else {
                                setBindStatus(platformType, res.getName(), false);
                                ToastUtils.showToast(getContext(), "绑定成功");
                                reportBindEvent();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object e) {
                        handleLoginResult((LoginResult) e);
                    }
                });
    }


    /**
     * Dismisses the spinner only while a WeChat request has had no ERR_OK result and this row is
     * the WeChat row. ERR_OK clears the flag, so the spinner stays up for the token exchange that
     * follows.
     */
    public void dismissWeChatProgress() {
        if (weChatAuthPending && platformType == 36) {
            activity.dismissProgressDialog();
        }
    }

    /**
     * Cancels every subscription this view holds and dismisses the spinner and the unbind sheet.
     * Results that arrive later are not delivered to this view.
     */
    public void releaseSubscriptions() {
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
        if (tokenSubscription != null) {
            tokenSubscription.unsubscribe();
        }
        if (bindSubscription != null) {
            bindSubscription.unsubscribe();
        }
        activity.dismissProgressDialog();
        if (unbindDialog != null && unbindDialog.isShowing()) {
            unbindDialog.dismiss();
        }
    }

    /**
     * Replaces any unbind sheet still showing, so only one is open. The network is checked again
     * when the option is tapped, because it may have dropped since the click. A negative tap just
     * closes the sheet.
     */
    private void showUnbindDialog() {
        if (unbindDialog != null && unbindDialog.isShowing()) unbindDialog.dismiss();
        unbindDialog = new BottomDialog(context);
        unbindDialog.setTitleVisible(false);
        unbindDialog.addTextItem( "解绑" );
        unbindDialog.setNegativeText( "取消" );
        unbindDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNegativeClick() { // 取消
            }

            @Override
            public void onOptionClick(DialogOption option) {// 解绑
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    return;
                }
                bindThirdAccount(true, null, null, null);
                reportUnbindClickEvent();
            }
        });
        unbindDialog.show();
    }

    /**
     * These LoginViewCallback methods let loginHelper drive the activity's spinner and find the
     * activity it belongs to.
     */
    @Override
    public void showLoading() {
        activity.showProgressDialog();
    }

    @Override
    public void hideLoading() {
        activity.dismissProgressDialog();
    }

    @Override
    public Activity getAttachActivity() {
        return activity;
    }

    @Override
    public void onAuthResult(boolean arg0, boolean arg1, int arg2, String arg3) {
    }

    @Override
    public void onAuthError(int arg0, String arg1) {
    }

    /**
     * Base QQ listener used by qqAuthListener. It casts each success payload to JSONObject and
     * passes it to onJsonSuccess. It shows the error message as a toast only when the message is
     * non-empty.
     */
    class JsonResponseCallback extends QqAuthListener {
        @Override
        public void onSuccess(Object obj) {
            onJsonSuccess((JSONObject) obj);
        }

        @Override
        public void onError(QqAuthError error) {
            if (!TextUtils.isEmpty(error.message)) {
                ToastUtils.showToast(activity, error.message);
            }
        }

        @Override
        public void onCancel() {

        }

        protected void onJsonSuccess(JSONObject obj) {

        }
    }

    /**
     * Carries the token and openId from the authorize step into the nickname lookup. The login is
     * sent on success and also on error; a missing nickname key gives an empty name.
     */
    class UserInfoCallback extends QqAuthListener {
        String openId;
        String accessToken;

        public UserInfoCallback(String accessToken, String openId) {
            this.accessToken = accessToken;
            this.openId = openId;
        }

        @Override
        public void onSuccess(Object o) {
            JSONObject obj = (JSONObject) o;
            try {
                String nickname = "";
                if (obj.has("nickname")) {
                    nickname = obj.getString("nickname");
                }
                bindThirdAccount(false, openId, accessToken, nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(QqAuthError error) {
            bindThirdAccount(false, openId, accessToken, "");
        }

        @Override
        public void onCancel() {
        }
    }
}

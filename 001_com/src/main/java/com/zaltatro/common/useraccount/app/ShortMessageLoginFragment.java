/*
 * Runs a phone-number login screen where the user asks for an SMS code, types it and signs in,
 * plus a carrier one-click panel that replaces the form once the carrier reports the device's
 * number. Clicks validate input, then start a LoginManager request whose outcome reaches the
 * shared loginCallback, which posts message 6, 4 or 3 to loginHandler for UI updates on the main
 * thread. Each login path keeps a retry closure in pendingAction for a confirmation dialog.
 * Background requests run on RxJava io threads and, with the countdown timer and receiver, are
 * released in onDestroy.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.useraccount.app.quicklogin2.LoginResult;
import com.zaltatro.common.useraccount.app.oneclick.MobileOneClickBasePresenter;
import com.zaltatro.common.useraccount.app.oneclick.MobileOneClickPresenter;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.entity.AccountSelection;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.LoginExtraEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserIdHolder;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.CheckMobileCodeProtocol;
import com.zaltatro.common.useraccount.login.CheckMobileResult;
import com.zaltatro.common.useraccount.utils.ImageCodeDialog;
import com.zaltatro.common.useraccount.utils.LoginCheckHelper;
import com.zaltatro.common.useraccount.utils.LoginCheckUtils;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.useraccount.widget.AccountSelectDialog;
import com.zaltatro.common.userinfo.msglogin.MsgLoginEvent;
import com.zaltatro.common.userinfo.msglogin.MsgLoginSetPasswordActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.rx.ViewClickObservable;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also serves as the click listener for the switch-back link and the quick-login button, telling
 * them apart by view id in onClick.
 */
public class ShortMessageLoginFragment extends CommonBaseAccountFragment implements View.OnClickListener {

    /**
     * Start value of the resend countdown. The first timer tick fires at once and decrements it,
     * so the button shows 30s down to 1s, and the tick after 1s re-enables it, about 30 seconds
     * after the click.
     */
    private static int countdownSeconds = 31;
    /**
     * Error code of the latest failed login as text. loginCallback writes it before posting
     * message 4, and FragmentHandler reads it there, showing a generic toast when it is empty.
     */
    String lastErrorCode;

    TextView mobileText;
    TextView otherLoginTypeText;
    Button quickLoginButton;
    View copyrightEmptyView;

    KGInputEditText phoneEdit;
    /**
     * Kept so the same error popup can be shown again when the phone field regains focus.
     */
    String mobileError;
    KGInputEditText codeEdit;
    Button sendCodeButton;
    Button loginButton;
    TextView registerButton;
    ThirdLoginView thirdLoginView;
    View refreshBar;
    View loginContainer;
    View thirdPartyView;
    View quickLoginContainer;
    View loginCopyrightContainer;
    View quickLoginCopyrightContainer;
    TextView cmccCopyrightText;
    /**
     * Ticks once a second while the resend countdown runs. It is replaced on each start and
     * cancelled when the countdown ends or the fragment is destroyed.
     */
    Timer countdownTimer;
    /**
     * Handles of in-flight background requests; each is unsubscribed in onDestroy so a late result
     * does not touch views of a destroyed fragment.
     */
    Subscription verifyCodeSubscription;
    Subscription loginSubscription;
    Subscription sendCodeSubscription;

    /**
     * Carrier kind reported by the one-click presenter; it picks the agreement title shown on the
     * panel and quoted in the consent toast.
     */
    private int carrierType;
    /**
     * True while the one-click panel is visible; onTimeout reads it to decide whether quick login
     * is still worth showing.
     */
    private boolean quickLoginShown = false;
    /**
     * Set when the presenter times out before the panel appeared, so a phone result that arrives
     * later is ignored.
     */
    private boolean quickLoginCancelled = false;
    /**
     * Stays null when there was no network at creation, because initQuickLogin returns before
     * building it.
     */
    private MobileOneClickPresenter quickLoginHelper;

    private boolean fromFirstPage = false;
    String codeErrorTip;
    String codeError;
    /**
     * Retry of the most recent login request with the calm flag set, stored by every login path.
     * The 34373 confirmation dialog takes it as its confirm action, and its cancel action clears
     * it.
     */
    private Runnable pendingAction = null;
    /**
     * Closes the screen with a success toast whenever the login-success action is broadcast on the
     * local channel registered in onActivityCreated, whichever component sends it.
     */
    private final BroadcastReceiver loginSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                ToastUtils.showResultToast(getAppContext(), true, "登录成功");
                getActivity().finish();
            }
        }
    };

    /**
     * Source tag given to the LoginManager built for a LoginResult event.
     */
    String pendingSource;
    /**
     * Account value from the latest MsgLoginEvent, passed as the extra argument of the
     * phone-and-code logins; an empty string until such an event arrives.
     */
    private String partnerToken = "";
    boolean firstLogin;
    int loginType;
    Handler loginHandler;
    /**
     * Seconds left on the resend button. It counts down from countdownSeconds and is set back to
     * it when the countdown finishes.
     */
    int countdown = countdownSeconds;
    private LoginCheckHelper loginCheckHelper;
    /**
     * Receives the account chosen in the picker shown for error 34175 and retries login bound to
     * that account's id.
     */
    private AccountSelectDialog.AccountSelectListener groupPickListener;

    /********************************callbacks********************************/
    View.OnClickListener sendCodeListener;
    View.OnClickListener registerListener;
    LoginManager.LoginListener loginCallback;
    View.OnClickListener loginListener;
    View.OnClickListener refreshListener;
    /**
     * Bound to the looper of the thread that builds the fragment and gets one message per timer
     * tick. Above 1 it decrements and shows the seconds left with the button disabled. At exactly
     * 1 it restores the start value, re-enables the button with the resend label and stops the
     * timer. For example a count of 2 becomes 1 and shows 1s, and the next tick resets it to 31.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown > 1) {
                countdown--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(getResources().getColor(ResourceIds.ColorIds.skin_viper_primary_disable_text));
                SpannableString str = new SpannableString("获取中(" + countdown + "s)");
                sendCodeButton.setText(str);
            } else if (countdown == 1) {
                countdown = countdownSeconds;
                sendCodeButton.setText("重新获取");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(ResourceIds.ColorIds.viper_swipebar_text_select_color));
                countdownTimer.cancel();
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The partner id is saved only when the third-party login view exists.
        if (thirdLoginView != null) {
            outState.putInt("partnerid", thirdLoginView.getPartnerid());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout.short_msg_login_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first-page flag comes from the activity intent, but is read only when the fragment
        // was given arguments.
        if (getArguments() != null) {
            fromFirstPage = getActivity().getIntent().getBooleanExtra("from_first", false);
        }
        // Order matters: initListeners must create the listener fields before bindViews attaches
        // them, loginHandler must exist before any callback posts to it, and initQuickLogin hands
        // over loginCallback, so it runs after initListeners too.
        initViews();
        initListeners();
        initHandler();
        bindViews(savedInstanceState);
        initQuickLogin();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(loginSuccessReceiver, intentFilter);
        // Registers this fragment for the onEventMainThread handlers below, keyed by the hosting
        // activity's class name.
        EventBusKeys.register(getHostContext().getClassLoader(), getActivity().getClass().getName(), this);
    }

    private void initViews() {
        initStatusBar();
        initTitleBar();

        ImageView backBtn = (ImageView) findView(ResourceIds.Id.kg_login_title_bar_btn_back);
        backBtn.setImageResource(ResourceIds.Drawable.comm_titlebar_back_selector);

        TextView titleBar = (TextView) findView(ResourceIds.Id.common_title_bar_text);
        titleBar.setText("手机号登录");

        // The back button hides the keyboard before closing the hosting activity.
        findView(ResourceIds.Id.kg_login_title_bar_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
                getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops MsgLoginEvent and LoginResult delivery and releases the one-click presenter when
        // the view goes away. The presenter is null if it was never created.
        EventBus.getDefault().unregister(this);
        if (quickLoginHelper != null) {
            quickLoginHelper.release();
        }
        super.onDestroyView();
    }

    public void initHandler() {
        // Bound to the main looper so handleMessage always touches views on the UI thread,
        // whatever thread the login callback ran on.
        loginHandler = new FragmentHandler(Looper.getMainLooper(), this);
    }

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive; a
     * message that arrives after the fragment was collected is dropped.
     */
    public static class FragmentHandler extends Handler {
        WeakReference<ShortMessageLoginFragment> fragmentRef;

        public FragmentHandler(Looper looper, ShortMessageLoginFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            ShortMessageLoginFragment fragment = fragmentRef.get();
            // Message codes: 3 is a network failure or an incomplete success, 4 a login failure
            // carrying UserData, 6 a finished login.
            switch (msg.what) {
                case 3:
                    fragment.dismissLoading();
                    ToastUtils.showMessage(fragment.getAppContext(), "网络异常，请稍后重试");
                    fragment.resetLoginButton();
                    break;
                case 4:
                    // When obj is not a UserData, lastErrorCode keeps the value loginCallback
                    // stored, which is the empty string for a null UserData, and the generic
                    // system-error toast follows.
                    UserData data4 = msg.obj instanceof UserData ? (UserData) msg.obj : null;
                    String message4 = null;
                    if (data4 != null) {
                        fragment.lastErrorCode = String.valueOf(data4.getErrorCode());
                        message4 = data4.getMessage();
                    }
                    if (fragment.lastErrorCode == null || "".equals(fragment.lastErrorCode)) {
                        fragment.showToast("系统错误，请稍后重试");
                    } else {
                        // Text from the error-message helper for this code; only the last fallback
                        // branch uses it.
                        final String errorShown = ErrorMessageUtil.getMessage(fragment.lastErrorCode, message4);
                        if (fragment.lastErrorCode.equals("10404")
                                || fragment.lastErrorCode.equals("30704")
                                || fragment.lastErrorCode.equals("30705")) {
                            fragment.showToast("网络环境不佳，请稍后再试");
                        } else if (fragment.lastErrorCode.equals("20001")
                                || fragment.lastErrorCode.equals("20008")
                                || fragment.lastErrorCode.equals("20010")
                                ) {
                            fragment.showToast("系统错误，请稍后重试");
                        } else if (fragment.lastErrorCode.equals("20006")) {
                            // 接口验证失败
                            fragment.showToast("接口验证失败，请检查");
                        } else if (fragment.lastErrorCode.equals("20014")) {
                            // 当前网络环境登录次数过多，请更换网络环境后重试
                            fragment.showToast("当前网络环境登录次数过多，请更换网络环境后重试");
                        } else if (fragment.lastErrorCode.equals("20020")) {
                            // For an expired code (20020) or a wrong code (20021) the code field
                            // is cleared and the popup is offset by the send button's width so it
                            // does not sit under that button.
                            if (fragment.codeEdit != null) {
                                fragment.codeEdit.setText("");
                            }
                            fragment.codeEdit.setShowTipIcon(true);
                            fragment.codeErrorTip = "验证码失效";
                            fragment.showPopupTextWithMargin(fragment.codeEdit, fragment.codeErrorTip, fragment.sendCodeButton.getWidth());
                        } else if (fragment.lastErrorCode.equals("20021")) {
                            if (fragment.codeEdit != null) {
                                fragment.codeEdit.setText("");
                            }
                            fragment.codeEdit.setShowTipIcon(true);
                            fragment.codeErrorTip = "验证码错误";
                            fragment.showPopupTextWithMargin(fragment.codeEdit, fragment.codeErrorTip, fragment.sendCodeButton.getWidth());
                        } else if (fragment.lastErrorCode.equals("30704") || fragment.lastErrorCode.equals("30705")) {
                            fragment.showToast("网络环境不佳，请稍后再试");
                        } else if (fragment.lastErrorCode.equals("30706")) {
                            fragment.showToast("登录失败次数太多，请明天重试");
                        } else if (fragment.lastErrorCode.equals("30707")) {
                            fragment.showToast("第三方账号服务接口问题");
                        } else if (fragment.lastErrorCode.equals("30715")) {
                            // 当前网络环境注册次数过多，请更换网络环境后重试
                            fragment.showToast("当前网络环境注册次数过多，请更换网络环境后重试");
                        } else if (fragment.lastErrorCode.equals("34175")) {
                            // 34175: asks for the accounts tied to this phone and code and lets
                            // the user pick one.
                            fragment.verifyAccountCandidates();
                        } else if ("34182".equals(fragment.lastErrorCode)) {
                            // 34182: checks the phone and code again, and opens registration when
                            // the check returns status 1.
                            fragment.fetchUserWithExtra(fragment.phoneEdit.getText(), fragment.codeEdit.getText(), fragment.partnerToken);
                        } else if (fragment.lastErrorCode.equals("30795") && data4 != null
                                && !TextUtils.isEmpty(data4.getMessage())) {
                            fragment.showToast(data4.getMessage());
                        } else {
                            if (!TextUtils.isEmpty(errorShown)) {
                                ToastUtils.showError(fragment.getAppContext(), errorShown);
                            } else {
                                fragment.showToast("系统错误，请稍后重试");
                            }
                        }
                    }
                    // Every failure ends here, hiding the loading view and unlocking the form,
                    // even in branches that open further dialogs.
                    fragment.dismissLoading();
                    fragment.resetLoginButton();
                    break;

                case 6:
                    fragment.dismissLoading();
                    // Callers that opened this screen with the from_net_list flag get result code
                    // 20.
                    if (fragment.getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
                        fragment.getActivity().setResult(20);
                    }
                    // Announces the finished login, then acts on optional arguments: go_to_vip
                    // sends a broadcast, and go_to_kuqun with a positive groupid posts a
                    // KuqunJumpEvent for that room.
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
                    if (fragment.getArguments() != null) {
                        if (fragment.getArguments().getBoolean("go_to_vip")) {
                            BroadcastUtils.send(new Intent("action_go_to_vip"));
                        }
                        boolean isGoToKuqun = fragment.getArguments().getBoolean("go_to_kuqun", false);
                        int roomId = fragment.getArguments().getInt("groupid", 0);
                        if (isGoToKuqun && roomId > 0) {
                            EventBus.getDefault().post(new KuqunJumpEvent(roomId, false));
                        }
                    }
                    ToastUtils.showResultToast(fragment.appContext, true, "登录成功");
                    if (msg.arg1 == 3 && msg.arg2 == 2) {
                        if (fragment.firstLogin) {
                        }
                    }
                    fragment.getActivity().finish();
                    break;
                default:
                    break;
            }
        }
    }

    public void initListeners() {
        // A code is requested only with a valid 11-digit phone, a checked agreement box and a live
        // activity. The countdown and the sent toast with the number come before the request
        // result is known.
        sendCodeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getAppContext(), CommonEasyTraceIds.SMS_LOGIN_GET_CODE,
                        "短信登录-点击获取短信验证码"));
                if (!validatePhone(true)) {
                    return;
                }

                if (!isProtocolChecked()) {
                    // 版权未选
                    hideInput();
                    ToastUtils.showToast(appContext, ResourceIds.StringRes.login_enable_kugou_copyright);
                    return;
                }

                if (!DisplayUtils.isActivityAlive(getActivity())) {
                    return;
                }

                startCountdownTimer();
                showToast(ShortMessageLoginFragment.this.getString(ResourceIds.StringRes.kg_userinfo_bind_mobile_common_tip_mobile_code_sent_with_number, phoneEdit.getText()));
                sendVerifyCode(new UserIdHolder(phoneEdit.getText()));
            }
        };
        registerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!DisplayUtils.isActivityAlive(getActivity())) {
                    return;
                }
                // Hands the fragment's own arguments on to the mobile-verification flow.
                openMobileVerify(getArguments());
            }
        };

        // Shared by every login path and by the one-click presenter. It only posts messages and
        // posts dialogs, leaving the rest of the UI work to loginHandler.
        loginCallback = new LoginManager.LoginListener() {
            @Override
            public void onLoginFailure(UserData data) {
                // A null UserData becomes an empty code, which message 4 reports as a system
                // error.
                String errorCode = data == null ? "" : String.valueOf(data.getErrorCode());
                lastErrorCode = errorCode;
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = data;
                // Drops an earlier failure that has not been handled yet, so only the newest one
                // is shown.
                loginHandler.removeMessages(4);
                loginHandler.sendMessage(msg);


                // Two codes also need a dialog, posted to the main looper because dialogs must be
                // built on the UI thread. Message 4 still handles them as ordinary failures.
                if ("34351".equals(errorCode)) {
                    new MainThreadHandler(Looper.getMainLooper()).post(
                            this::openMobileDialog
                    );
                } else if ("34373".equals(errorCode)) {
                    new MainThreadHandler(Looper.getMainLooper()).post(
                            this::openAccountDialog
                    );
                }
            }

            private void openMobileDialog() {
                RecoverAccountDialog dialog = new RecoverAccountDialog(accountActivity);
                dialog.setType("mobile");
                dialog.show();
            }

            // Confirm runs the pendingAction held when the dialog was built, the retry of the
            // failed request; cancel clears the field so a later dialog cannot reuse it.
            private void openAccountDialog() {
                ConfirmActionDialog dialog = new ConfirmActionDialog(accountActivity);
                dialog.setType("手机");
                dialog.setPositiveAction(pendingAction);
                dialog.setNegativeAction(
                        this::clearPendingAction
                );
                dialog.show();
            }

            private void clearPendingAction() {
                pendingAction = null;
            }

            @Override
            public void onLoginSuccess(UserData data, int birthdayShowMask) {
                // A success counts only with a nonzero user id, a token and a user name. Anything
                // else is reported like a network failure through message 3.
                if (data != null && data.getUserId() != 0 && !TextUtils.isEmpty(data.getToken()) && !TextUtils.isEmpty(data.getUserName())) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getAppContext(), CommonEasyTraceIds.SMS_LOGIN_SUCCESS,
                            "短信登录-登陆成功"));
                    loginHandler.sendEmptyMessage(6);
                    return;
                }
                // Removing a queued message 3 first keeps repeated failures from stacking
                // duplicate toasts.
                loginHandler.removeMessages(3);
                loginHandler.sendEmptyMessage(3);
            }
            @Override
            public void onLoginComplete(boolean success, String err, String loading, String ln, String title) {

            }

            @Override
            public void onFailure() {
                loginHandler.removeMessages(3);
                loginHandler.sendEmptyMessage(3);
            }
        };

        loginListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClicked();
            }
        };

        refreshListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPhoneCode();
            }
        };
    }

    /**
     * Stores the event's account, null becoming empty, as partnerToken. It logs in at once when
     * loginType is 1 or both phone and code are filled; otherwise it only logs the skipped event.
     */
    public void onEventMainThread(MsgLoginEvent info) {
        if (info != null) {
            if (info.account == null)
                info.account = "";
            partnerToken = info.account;
            if (loginType == 1 || !(TextUtils.isEmpty(phoneEdit.getText()) || TextUtils.isEmpty(codeEdit.getText()))) {
                loginWithPassword(info.account);
            } else {
                if (DebugLog.enabled) {
                    DebugLog.log("zzm-log", "收到跳过点击事件");
                }
            }
        }
    }


    /**
     * Runs for the login button and for Next or Done in the code field. Checks stop at the first
     * failure, so only one popup appears. When LoginCheckUtils asks for a password check the code
     * is verified and the user goes on to set a password; otherwise login goes straight to
     * loginWithPassword with partnerToken.
     */
    private void onLoginClicked() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getAppContext(), CommonEasyTraceIds.SMS_LOGIN_CLICK_LOGIN,
                "短信登录-点击登录"));
        if (!validatePhone(true)
                || !validateCode()
        ) {
            return;
        }

        if (!isProtocolChecked()) {
            // 版权未选
            hideInput();
            ToastUtils.showToast(appContext, ResourceIds.StringRes.login_enable_kugou_copyright);
            return;
        }
        if (LoginCheckUtils.needPasswordCheck()) {
            submitLogin();
        } else {
            loginWithPassword(partnerToken);
        }
    }

    private void submitLogin() {
        // Empty and non-digit codes get different error strings; only a digits-only code shows the
        // loading view and is sent for checking.
        if (TextUtils.isEmpty(codeEdit.getText())) {
            codeEdit.setShowTipIcon(true);
            codeError = appContext.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_2);
            showPopupTextWithMargin(codeEdit, codeError, sendCodeButton.getWidth());
        } else if (!isDigitsOnly(codeEdit.getText())) {
            codeEdit.setShowTipIcon(true);
            codeError = appContext.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
            showPopupTextWithMargin(codeEdit, codeError, sendCodeButton.getWidth());
        } else {
            codeEdit.setShowTipIcon(false);
            showLoading(getString(ResourceIds.StringRes.register_verifycode));
            verifyCode(codeEdit.getText());
        }
    }

    /**********************************手机号+验证码*********************************/
    private void loginWithPhoneCode() {
        // Reached from the refresh bar. It locks the form and logs in with phone, code and
        // partnerToken. The retry closure reuses this manager, so its listener stays attached.
        if (!DisplayUtils.isActivityAlive(getActivity())) {
            return;
        }
        setLoggingInState();
        LoginManager manager = new LoginManager();
        manager.setListener(loginCallback);
        pendingAction = () -> retryLoginWithCode(manager);
        manager.loginByCredentialsWithSource(phoneEdit.getText(), codeEdit.getText(), getAppContext(), partnerToken);
    }

    private void retryLoginWithCode(LoginManager manager) {
        // Sends the same request again with the calm flag set. Phone and code are read at retry
        // time, not copied from the first attempt.
        setLoggingInState();
        manager.setSupportCalm(true);
        manager.loginByCredentialsWithSource(phoneEdit.getText(), codeEdit.getText(), getAppContext(), partnerToken);
    }

    /**********************************手机号+验证码+extra(entity_id) *********************************/
    private void loginWithExtra(String entity_id) {
        // Login for an account picked in the account dialog: its id goes into the manager's extra
        // entity as the user to verify. This path rechecks that a code was entered and uses the
        // call without a partner argument.
        if (!DisplayUtils.isActivityAlive(getActivity())) {
            return;
        }
        if (!validateCode()) {
            return;
        }
        setLoggingInState();
        LoginManager manager = new LoginManager();
        manager.extraEntity = new LoginExtraEntity();
        manager.extraEntity.setVerifyUserId(entity_id);
        manager.setListener(loginCallback);
        pendingAction = () -> retryLogin(manager);
        manager.loginByCredentials(phoneEdit.getText(), codeEdit.getText(), getAppContext());
    }

    private void retryLogin(LoginManager manager) {
        setLoggingInState();
        manager.setSupportCalm(true);
        manager.loginByCredentials(phoneEdit.getText(), codeEdit.getText(), getAppContext());
    }


    /**
     * Uses the same call as loginWithPhoneCode, with contactid as the last argument. The
     * login-type preferences are written right after the request starts, before its outcome is
     * known.
     */
    private void loginWithPassword(String contactid) {
        if (!DisplayUtils.isActivityAlive(getActivity())) {
            return;
        }
        setLoggingInState();
        LoginManager manager = new LoginManager();
        manager.setListener(loginCallback);
        pendingAction = () -> retryLoginWithPassword(manager, contactid);
        manager.loginByCredentialsWithSource(phoneEdit.getText(), codeEdit.getText(), getAppContext(), contactid);
        CommonSettingPrefs.getInstance().setUserThirdPlatform(101);
        AudioSettingsPreferences.getInstance().setPreviousLoginType("PHONE_PWD");
        CommonSettingPrefs.getInstance().setViperLoginType(2);
    }

    private void retryLoginWithPassword(LoginManager manager, String contactid) {
        setLoggingInState();
        manager.setSupportCalm(true);
        manager.loginByCredentialsWithSource(phoneEdit.getText(), codeEdit.getText(), getAppContext(), contactid);
    }

    public void fetchUserWithExtra(String phone, String code, String extra) {
        // Runs the mobile check with type 5 on an io thread and handles the result on the main
        // thread. An exception becomes message 3.
        sendCodeSubscription = Observable.create(new Observable.OnSubscribe<CheckMobileResult>() {
            @Override
            public void call(Subscriber<? super CheckMobileResult> subscriber) {
                CheckMobileResult result = new CheckMobileCodeProtocol().requestCheckMobile(phone, code, 5);
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CheckMobileResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginHandler.removeMessages(3);
                        loginHandler.sendEmptyMessage(3);
                    }

                    @Override
                    public void onNext(CheckMobileResult result) {
                        handleCheckResult(result);
                    }

                    public void handleCheckResult(CheckMobileResult result) {
                        // Status 1 leads to registration: phone, code and extra go into the
                        // arguments bundle, or into a new one, and the registration-completion
                        // screen opens.
                        if (result != null && result.status == 1) {
                            //注册
                            Intent intent = new Intent();
                            Bundle bundle = getArguments();
                            // getArguments returns the fragment's own bundle, so the keys written
                            // below stay in it for later reads.
                            if (bundle == null) bundle = new Bundle();
                            bundle.putString(RegBaseFragment.REG_MOBILE, phone);
                            bundle.putString(RegBaseFragment.REG_BY_MOBILE_CODE, code);
                            bundle.putString(RegBaseFragment.REG_PASSWORD, extra);
                            intent.setClass(getActivity(), RegByMobileCompleteActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            resetLoginButton();
                        } else {
                            resetLoginButton();
                            String tip = result == null ? "" : result.data;
                            int errorCode = result == null ? 0 : result.errorCode;

                            // Expired or wrong codes clear the field and show an inline popup.
                            // Other codes, including 0 for a null result, become a toast with
                            // their mapped message.
                            if (errorCode == 20020 || errorCode == 20021) {
                                codeErrorTip = Account.getErrorMessage(getAppContext(),errorCode,tip);
                                if (codeEdit != null) {
                                    codeEdit.setText("");
                                    codeEdit.setShowTipIcon(true);
                                }
                                showPopupTextWithMargin(codeEdit, codeErrorTip, sendCodeButton.getWidth());
                            }else {
                                tip = Account.getErrorMessage(getAppContext(),errorCode,tip);
                                ToastUtils.showMessage(getAppContext(), tip);
                            }
                        }
                    }

                });
    }

    /**********************************发送验证码*********************************/
    private void sendVerifyCode(UserIdHolder userIdHolder) {
        // Requests an SMS code with type 5 on an io thread. The response is wrapped with selected
        // set to true, so a successful send also closes the loading dialog.
        loginSubscription = Observable.just(userIdHolder)
                .subscribeOn(Schedulers.io())
                .map(new Func1<UserIdHolder, AccountSelection>() {
                    @Override
                    public AccountSelection call(UserIdHolder userId1) {
                        MobileCodeApi api = new MobileCodeApi();
                        Account resp = api.sendCode(userId1.userId, 5);
                        AccountSelection selection = new AccountSelection(resp, true);
                        return selection;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountSelection>() {
                    @Override
                    public void call(AccountSelection accountSelection) {
                        handleVerifyResult(accountSelection);
                    }

                    public void handleVerifyResult(AccountSelection selection) {
                        dismissLoading();
                        Account resp = selection.account;
                        // Status 1 moves focus to the code field. Status 0 with error 20015 means
                        // the daily limit is used up. Every other outcome, including a null
                        // response, shows the generic send-failure toast.
                        if (resp != null && resp.getStatus() == 1) {
                            if (resp.getStatus() == 1) {
                                codeEdit.getEditText().requestFocus();
                            }
                            if (selection.selected) {
                                dismissLoadingDialog();
                            }
                        } else if (resp != null && resp.getStatus() == 0) {
                            if (resp != null && resp.getErrorCode() == 20015) {
                                ToastUtils.showMessage(getAppContext(), "您今天的验证次数用光了，请明天重试");
                                dismissLoadingDialog();
                            } else {
                                ToastUtils.showMessage(getAppContext(), "发送验证码失败，请稍后再试");
                            }
                        } else {
                            ToastUtils.showMessage(getAppContext(), "发送验证码失败，请稍后再试");
                        }
                    }
                });
    }

    private void dismissLoadingDialog() {
        // Dismisses only an existing dialog that is showing, so it can be called whatever the
        // dialog's state.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Finds every view, wires field behaviour and click listeners, and starts with the SMS form
     * shown and the one-click panel hidden.
     */
    public void bindViews(Bundle savedInstanceState) {
        mobileText = (TextView) findView(ResourceIds.Id.comm_account_mobile);
        otherLoginTypeText = (TextView) findView(ResourceIds.Id.comm_other_login_type);
        quickLoginButton = (Button) findView(ResourceIds.Id.comm_quick_login);
        phoneEdit = (KGInputEditText) findView(ResourceIds.Id.short_msg_phone_num_edit);
        codeEdit = (KGInputEditText) findView(ResourceIds.Id.short_msg_login_code_edittext);
        sendCodeButton = (Button) findView(ResourceIds.Id.short_msg_login_send_code);
        loginButton = (Button) findView(ResourceIds.Id.short_msg_btn_login);
        registerButton = (TextView) findView(ResourceIds.Id.btn_register);
        refreshBar = findView(ResourceIds.Id.refresh_bar);
        loginContainer = findView(ResourceIds.Id.login_container);
        thirdPartyView = findView(ResourceIds.Id.comm_third);
        quickLoginCopyrightContainer = findView(ResourceIds.Id.quick_login_copyright_container);
        loginCopyrightContainer = findView(ResourceIds.Id.login_copyright_container);
        quickLoginContainer = findView(ResourceIds.Id.quick_login_container);
        cmccCopyrightText = (TextView) findView(ResourceIds.Id.cmcc_copyright_server);
        copyrightEmptyView = findView(ResourceIds.Id.copyright_empty_view);

        bindPhoneField();
        bindCodeField();

        setThirdPartyVisible(firstLogin);

        sendCodeButton.setOnClickListener(sendCodeListener);
        registerButton.setOnClickListener(registerListener);
        loginButton.setOnClickListener(loginListener);
        refreshBar.setOnClickListener(refreshListener);
        // The send button also gets a click stream throttled to one click per second that calls
        // sendCodeListener.
        ViewClickObservable.clicks(sendCodeButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        sendCodeListener.onClick(sendCodeButton);
                    }
                });
        groupPickListener = new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(AccountEntity account) {
                loginWithExtra(account.getAccountId());
            }

            @Override
            public void onBackClicked() {
            }
        };
        /*********************************保留以前版权选择状态*****************************************/
        String value = ConfigManager2.getInstance().getString(AppConfigKeys.listenHifiLoginCopyrightCheckboxStatus);
        // Restores the agreement checkbox from config: "1" means checked, any other value, null
        // included, means unchecked.
        if ("1".equals(value)) {
            protocolCheckBox.setChecked(true);
        } else {
            protocolCheckBox.setChecked(false);
        }

        otherLoginTypeText.setOnClickListener(this);
        quickLoginButton.setOnClickListener(this);
        loginContainer.setVisibility(View.VISIBLE);
        loginCopyrightContainer.setVisibility(View.VISIBLE);
        quickLoginContainer.setVisibility(View.GONE);
        quickLoginCopyrightContainer.setVisibility(View.GONE);
        copyrightEmptyView.setVisibility(View.GONE);

        // The first-login tip and the spacer view are shown or hidden together from the same
        // preference.
        if (CommonSettingPrefs.getInstance().isFirstLoginTips()) {
            findView(ResourceIds.Id.first_login_tips).setVisibility(View.VISIBLE);
            copyrightEmptyView.setVisibility(View.VISIBLE);
        } else {
            findView(ResourceIds.Id.first_login_tips).setVisibility(View.GONE);
            copyrightEmptyView.setVisibility(View.GONE);
        }
    }

    private void setThirdPartyVisible(boolean visible) {
        thirdPartyView.setVisibility(View.VISIBLE);
    }

    private void bindCodeField() {
        // Typing in the code field clears an existing error flag and its popup.
        codeEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (codeEdit.isShowTipIcon()) {
                    codeEdit.setShowTipIcon(false);
                    dismissPopup();
                }
            }
        });

        codeEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next or Done on the code keyboard submits the login.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginClicked();
                    return true;
                }
                return false;
            }
        });
    }

    private void bindPhoneField() {
        // The phone field uses the phone keypad. On focus change an existing error popup shows
        // again on gain, then the number is checked without flagging an empty field.
        phoneEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (phoneEdit.isShowTipIcon()) {
                        showPopupText(phoneEdit, mobileError);
                    }
                }
                validatePhone(false);
            }
        });

        // Non-digit characters are flagged while typing. Empty or digits-only text clears the
        // flag, leaving the 11-digit length check to focus changes and submission.
        phoneEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text)) {
                    if (phoneEdit.isShowTipIcon()) {
                        phoneEdit.setShowTipIcon(false);
                        dismissPopup();
                    }
                } else if (!isDigitsOnly(text)) {
                    phoneEdit.setShowTipIcon(true);
                    mobileError = "请输入有效手机号码";
                    showPopupText(phoneEdit, mobileError);
                } else {
                    if (phoneEdit.isShowTipIcon()) {
                        phoneEdit.setShowTipIcon(false);
                        dismissPopup();
                    }
                }
            }
        });

        phoneEdit.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    codeEdit.getEditText().requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Prefills the number passed in as current_mobilephone; a missing key gives an empty
        // field.
        if (getArguments() != null) {
            phoneEdit.setText(getArguments().getString("current_mobilephone", ""));
        }
    }

    /**
     * A non-empty number must be exactly 11 digits, so 12345 and 123456789012 both fail, as does
     * text with a non-digit. Empty text fails only when checkEmpty is true, as the send and login
     * actions pass and the focus listener does not. Each failure sets the tip icon and the same
     * popup.
     */
    private boolean validatePhone(boolean checkEmpty) {
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            if (phoneEdit.getText().length() != 11 || !isDigitsOnly(phoneEdit.getText())) {
                phoneEdit.setShowTipIcon(true);
                mobileError = "请输入有效手机号码";
                showPopupText(phoneEdit, mobileError);
                return false;
            }
        } else if (checkEmpty) {
            phoneEdit.setShowTipIcon(true);
            mobileError = "请输入有效手机号码";
            showPopupText(phoneEdit, mobileError);
            return false;
        }
        return true;
    }

    private boolean validateCode() {
        // Only emptiness is checked here; digit checks for the code happen in submitLogin.
        if (TextUtils.isEmpty(codeEdit.getText())) {
            codeEdit.setShowTipIcon(true);
            codeError = "验证码不能为空";
            showPopupTextWithMargin(codeEdit, codeError, sendCodeButton.getWidth());
            return false;
        }
        return true;
    }

    private void verifyCode(final String verifyCode) {
        // With no network it shows a toast; when offline mode blocks it, it opens network
        // settings. Both hide the loading view and stop.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            dismissLoading();
            showToast(ResourceIds.StringRes.kg_no_network);
            return;
        } else if (NetworkUtils.isBlockedByOfflineMode(appContext)) {
            dismissLoading();
            DisplayUtils.openNetworkSettings(appContext);
            return;
        }
        // A previous check is unsubscribed first, so only the latest result reaches the UI.
        SubscriptionUtils.unsubscribe(verifyCodeSubscription);
        verifyCodeSubscription = Observable.just(verifyCode)
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CheckMobileResult>() {
                    @Override
                    public CheckMobileResult call(final String verifyCode) {
                        // Runs on the io thread, reads the phone field there and passes loginType
                        // as the check type.
                        return new CheckMobileCodeProtocol().requestCheckMobile(phoneEdit.getText(), verifyCode, loginType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CheckMobileResult>() {
                    @Override
                    public void call(CheckMobileResult result) {
                        handleVerifyCodeResult(result);
                    }

                    public void handleVerifyCodeResult(CheckMobileResult result) {
                        dismissLoading();
                        // Status 1 opens the set-password screen; any other result, null included,
                        // is shown as a wrong-code popup.
                        if (result != null
                                && result.status == 1) {
                            MsgLoginSetPasswordActivity.startActivity(getAppContext());
                        } else {
                            codeEdit.setShowTipIcon(true);
                            codeError = appContext.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                            showPopupTextWithMargin(codeEdit, codeError, sendCodeButton.getWidth());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        dismissLoading();
                        ToastUtils.showMessage(getAppContext(), "网络异常，请稍后重试");
                    }
                });
    }

    /**********************************倒计时*********************************/
    private void startCountdownTimer() {
        // Cancels any running timer and starts one that ticks at once and then every second. Ticks
        // run on the timer's own thread, so each only posts message 1 to countdownHandler, first
        // removing an unhandled tick so ticks do not pile up.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The third-party login view may be null, so its loading state is cleared only when it
        // exists.
        if (thirdLoginView != null)
            thirdLoginView.hideLoadingForWx();
    }

    @Override
    public void onDestroy() {
        // Stops the countdown, releases the loading dialog, unregisters the receiver and drops all
        // three background subscriptions, so no tick or result touches views after destruction.
        super.onDestroy();
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        if (loginSuccessReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginSuccessReceiver);
        }
        SubscriptionUtils.unsubscribe(sendCodeSubscription, loginSubscription, verifyCodeSubscription);
        hideInput();
    }

    /**
     * Reverses setLoggingInState and also hides the refresh bar. It runs after every failure and
     * after the registration redirect.
     */
    private void resetLoginButton() {
        loginButton.setText("登录");
        refreshBar.setVisibility(View.GONE);
        loginButton.setEnabled(true);
        phoneEdit.setEnabled(true);
        codeEdit.setEnabled(true);
    }

    /**
     * Locks the button and both fields while a request is in flight, so the inputs stay as sent
     * until a result arrives.
     */
    private void setLoggingInState() {
        loginButton.setText("登录中……");
        loginButton.setEnabled(false);
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);
    }

    /**
     * Looks up accounts for the phone and code. A valid result with accounts opens a picker whose
     * choice reaches groupPickListener, a valid empty list is reported as a system error, and an
     * invalid result marks the code as wrong.
     */
    public void verifyAccountCandidates() {
        loginCheckHelper = new LoginCheckHelper();
        loginCheckHelper.checkAccount(phoneEdit.getText(), codeEdit.getText(), new LoginCheckHelper.LoginCheckCallback() {
            @Override
            public void onResult(AccountCheckResult result) {
                if (result != null && result.isValid()) {
                    if (!result.accounts.isEmpty()) {
                        ArrayList<AccountEntity> accounts = result.accounts;
                        AccountSelectDialog dialog = new AccountSelectDialog(getActivity(), accounts, groupPickListener, 4);
                        dialog.show();
                    } else {
                        ToastUtils.showToast(appContext, "系统错误，请稍后重试");
                    }
                } else {
                    codeEdit.setShowTipIcon(true);
                    codeError = appContext.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                    showPopupTextWithMargin(codeEdit, codeError, sendCodeButton.getWidth());
                }
            }

            @Override
            public void onError(Throwable err) {
                ToastUtils.showToast(appContext, "系统错误，请稍后重试");
            }
        });
    }

    /**
     * Logs in with a result from another login flow, passing its nickname, its user id as text and
     * its token to loginWithType with the fixed arguments false and 2. The retry closure repeats
     * the call with the calm flag set and shows the loading view again.
     */
    public void onEventMainThread(LoginResult result) {
        if (result == null) {
            return;
        }

        showLoading("登录中，请稍候");
        LoginManager loginManager = new LoginManager();
        loginManager.setListener(loginCallback);
        loginManager.setSource(pendingSource);
        pendingAction = () -> {
            showLoading("登录中，请稍候");
            loginManager.setSupportCalm(true);
            loginManager.loginWithType(
                    false, 2,
                    result.nickname, "" + result.userId, result.token,
                    getActivity()
            );
        };
        loginManager.loginWithType(
                false, 2,
                result.nickname, "" + result.userId, result.token,
                getActivity()
        );
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The other-login link returns to the SMS form and clears quickLoginShown.
        if (ResourceIds.Id.comm_other_login_type == viewId) {
            quickLoginShown = false;
            loginContainer.setVisibility(View.VISIBLE);
            loginCopyrightContainer.setVisibility(View.VISIBLE);
            quickLoginContainer.setVisibility(View.GONE);
            quickLoginCopyrightContainer.setVisibility(View.GONE);
        } else if (ResourceIds.Id.comm_quick_login == viewId) {
            //检查运营商协议是否勾选
            if (!isCmccProtocolChecked()) {
                ToastUtils.showResultToast(appContext,"请先勾选页面下方的“同意".concat(getCarrierAgreementName()).concat("《用户协议》和《隐私政策》”"));
                return;
            }
            quickLoginHelper.startQuickLogin();
        }
    }

    /**
     * carrierType 1, 2 and 3 map to their own agreement titles; any other value, including 0
     * before a carrier is known, gets the same title as type 1.
     */
    private String getCarrierAgreementName(){
        String name = "《中国移动认证服务条款》";
        if (carrierType == 1) {
            name = "《中国移动认证服务条款》";
        } else if (carrierType == 2) {
            name = "《中国联通认证服务条款》";
        } else if (carrierType == 3) {
            name = "《中国电信天翼账号服务条款》";
        }
        return name;
    }

    private void initQuickLogin() {
        // Skipped without a network connection, which leaves quickLoginHelper null. The presenter
        // shares loginCallback, so one-click logins report through the same handler messages as
        // SMS logins.
        if (!DeviceUtils.isNetworkConnected(getAppContext())) {
            return;
        }
        quickLoginHelper = new MobileOneClickPresenter(this);
        quickLoginHelper.setLoginCallback(loginCallback);
        quickLoginHelper.setCallback(new MobileOneClickBasePresenter.MobileOneClickCallback() {

            @Override
            public void onPhoneReady(CarrierInfo carrierInfo) {
                // Ignored once a timeout has cancelled quick login. Otherwise it records the
                // carrier, swaps the SMS form for the one-click panel, and shows the number with a
                // +86 prefix and the matching agreement title.
                if (quickLoginCancelled) {
                    return;
                }
                carrierType = carrierInfo.getType();
                quickLoginShown = true;
                quickLoginContainer.setVisibility(View.VISIBLE);
                loginContainer.setVisibility(View.GONE);
                loginCopyrightContainer.setVisibility(View.GONE);
                quickLoginCopyrightContainer.setVisibility(View.VISIBLE);

                mobileText.setText("+86 " + carrierInfo.getPhoneNumber());
                cmccCopyrightText.setText(getCarrierAgreementName());

                if (CommonSettingPrefs.getInstance().isFirstLoginTips()) {
                    findView(ResourceIds.Id.comm_account_first_login_tips).setVisibility(View.VISIBLE);
                    copyrightEmptyView.setVisibility(View.VISIBLE);
                } else {
                    findView(ResourceIds.Id.comm_account_first_login_tips).setVisibility(View.GONE);
                    copyrightEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAuthorized(String token, LoginExtraEntity.TeleSecurityParam s, String clientInfo, int eventCode, String errMessage) {

            }

            @Override
            public void onTimeout() {
                // A timeout cancels quick login only when the panel has not appeared yet; once it
                // is shown, a timeout changes nothing.
                if (!quickLoginShown) {
                    quickLoginCancelled = true;
                }
            }

            @Override
            public void onFallback(int method) {
                if (!quickLoginShown) {
                }
            }
        });
    }

}

/*
 * Runs the one-key login screen. It shows the quick-login button plus one alternative button,
 * chosen from the first-login flag or the previous login type, and sends clicks to
 * QuickLoginManager, the embedded ThirdLoginView or a LoginPageEvent. Setup happens in
 * onActivityCreated, which creates messageHandler2 before any login can report back. LoginManager
 * results reach loginCallback, which turns them into messages 3, 4 or 6 for LoginHandler on the
 * main looper. The handler shows toasts and closes the activity on success. Logins started from a
 * broadcast or a LoginResult event keep a retry in pendingAction, which the confirm dialog can run
 * later.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.common.useraccount.app.quicklogin2.QuickLoginManager;
import com.zaltatro.common.useraccount.app.quicklogin2.LoginResult;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.statistics.PlayStatisticsListener;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.event.LoginPageEvent;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.useraccount.utils.LoginTypeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextViewBtn;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class OneKeyLoginFragment extends CommonBaseAccountFragment implements View.OnClickListener, QuickLoginManager.QuickLoginView {
    private SkinDrawableTextViewBtn accountLoginButton;
    View rootView;
    /**
     * Created in onActivityCreated and handed to thirdLoginView together with the web-entry flag.
     */
    private TaskCallback statisticsHelper;
    private ThirdLoginView thirdLoginView;
    private QuickLoginManager loginPresenter;
    private TextView titleBackText;
    private String loginSource;
    private SkinDrawableTextViewBtn quickLoginButton;
    private SkinDrawableTextViewBtn wechatLoginButton;
    private SkinDrawableTextViewBtn phoneLoginButton;
    private SkinDrawableTextViewBtn qqLoginButton;
    private SkinDrawableTextViewBtn weiboLoginButton;
    /**
     * Bound to the main looper. loginCallback and thirdLoginView post to it, so it must exist
     * before any LoginManager reports back.
     */
    private LoginHandler messageHandler2;
    private boolean fromVipFragment = false;
    private boolean fromFlexoWeb = false;
    /**
     * Points at this fragment itself. getAttachActivity and showLongToast go through it, so they only
     * work after onActivityCreated has set it.
     */
    private WeakReference<CommonBaseAccountFragment> attachFragmentRef;
    /**
     * Retry for the most recent login started by the broadcast receiver or onEventMainThread. The
     * confirm dialog's positive button runs it and its negative button clears it. It stays null if
     * neither path has run.
     */
    private Runnable pendingAction = null;
    /**
     * Set by initViews to a value from 2 to 6 for the button it shows, then passed to
     * thirdLoginView.setLoginTypeVisibile at the end of onActivityCreated. It is 0 until initViews
     * runs.
     */
    private int loginTypeIndex = 0;

    /**
     * Runs on the main looper and holds the fragment only weakly, so a queued message does not
     * keep the fragment reachable. Once the fragment is collected, messages are dropped. Code 3
     * dismisses loading and shows the network toast, 4 reports a failed login, 6 completes a
     * successful one, and 5 or any other code is ignored.
     */
    public static class LoginHandler extends Handler {
        WeakReference<OneKeyLoginFragment> fragmentRef;

        public LoginHandler(Looper loop, OneKeyLoginFragment fragment) {
            super(loop);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.fragmentRef == null || this.fragmentRef.get() == null) {
                return;
            }
            OneKeyLoginFragment fragment = this.fragmentRef.get();
            switch (msg.what) {
                case 3:
                    fragment.dismissLoading();
                    ToastUtils.showError(fragment.getHostContext(), "网络异常，请稍后重试");
                    return;
                case 4:
                    fragment.dismissLoading();
                    // A null obj, or one that is not a UserData, ends with the plain failure toast
                    // and no error lookup.
                    UserData data = msg.obj instanceof UserData ? (UserData) msg.obj : null;
                    if (data == null) {
                        ToastUtils.showToast(fragment.getHostContext(), "登录失败");
                        return;
                    }
                    // The specific error is shown only when a tip exists for the code;
                    // otherwise the generic system error toast is shown.
                    String tip = ErrorMessageUtil.getMessage(data.getErrorCode(), data.getServerMessage());
                    if (!TextUtils.isEmpty(tip)) {
                        fragment.showLongToast(tip);
                        return;
                    } else {
                        fragment.showLongToast("系统错误，请稍后重试");
                        return;
                    }
                case 5:
                default:
                    return;
                case 6:
                    fragment.dismissLoading();
                    // Both flags stay false when the fragment has no arguments, so in that case
                    // the security page is never opened.
                    boolean from_first = false;
                    boolean isLoginWithH5 = false;
                    if (fragment.getArguments() != null) {
                        from_first = fragment.getArguments().getBoolean("from_first", false);
                        int from_page = fragment.getArguments().getInt(PageSource.fromPageKey, 0);
                        isLoginWithH5 = fragment.getArguments().getBoolean("login_with_h5_checker", false);
                        // The finish-login broadcast and the success toast are sent only when
                        // arguments exist.
                        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
                        ToastUtils.showToast(fragment.getHostContext(), true, "登录成功");
                        // from_first posts a PageSource without a page, and a positive from_page
                        // posts one carrying that page. Both can be posted for the same login.
                        if (from_first) {
                            EventBus.getDefault().post(new PageSource());
                        }
                        if (from_page > 0) {
                            EventBus.getDefault().post(new PageSource(from_page));
                        }
                    }
                    // Without a UserData object the method returns here, before finish(), so the
                    // login activity remains open.
                    UserData data2 = msg.obj instanceof UserData ? (UserData) msg.obj : null;
                    if (data2 == null) {
                        return;
                    }
                    // Opened only when the security URL is non-empty and login_with_h5_checker was
                    // set. The web helper is found by reflection; any failure to find or invoke it
                    // is printed, and the activity is still finished.
                    if (!TextUtils.isEmpty(data2.getSecurityUrl()) && isLoginWithH5) {
                        try {
                            Class<?> clazz = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                            Method method = clazz.getMethod("startAccountWebActivity", Context.class, String.class, String.class);
                            method.invoke(null, fragment.getActivity(), "账号安全中心", data2.getSecurityUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fragment.getActivity().finish();
                    return;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onekey_quick_login_layout, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setStatusBarStyle(getActivity());
        // ThirdLoginView is given messageHandler2, and loginCallback posts to it, so the handler
        // is created before either can be used.
        this.messageHandler2 = new LoginHandler(Looper.getMainLooper(), this);
        this.attachFragmentRef = new WeakReference<>(this);
        // initViews runs before the ThirdLoginView setup because it fills loginTypeIndex, which is
        // applied at the end of this method.
        initViews();
        loadSourceArgument();
        registerLoginReceiver();
        // The view is created and added to the comm_third container only when none exists yet; an
        // existing instance is reused as it is.
        ThirdLoginView thirdLoginView = this.thirdLoginView;
        if (thirdLoginView == null) {
            this.thirdLoginView = new ThirdLoginView(this, this.messageHandler2, appContext.getString(R.string.love_login_open_account), true);
            this.thirdLoginView.setmSource(this.loginSource);
            LinearLayout linearLayout = (LinearLayout) findView(R.id.comm_third);
            linearLayout.addView(this.thirdLoginView);
        }
        // Restores the partner id written by onSaveInstanceState, defaulting to 0 when the key is
        // absent.
        if (savedInstanceState != null) {
            this.thirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
        }
        if (getArguments() != null) {
            // The flag defaults to false when the key is missing, and the third-party view
            // receives it either way.
            this.fromVipFragment = getArguments().getBoolean(CloudLoginFragment.IS_FROM_VIP_FRAGMENT_KEY, false);
            this.thirdLoginView.setIsFromVIPFragment(this.fromVipFragment);
        }
        ((KgUserLoginAndRegActivity) getActivity()).setOnActivityResult(this.thirdLoginView.getOnActivityResult());
        this.statisticsHelper = new PlayStatisticsListener(getActivity());
        // Both the activity and its intent are checked, so the web flag keeps its false default
        // when either is missing.
        if (getActivity() != null && getActivity().getIntent() != null) {
            this.fromFlexoWeb = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
            this.thirdLoginView.setFlexoWebContext(this.fromFlexoWeb, this.statisticsHelper);
        }
        ThirdLoginView thirdLoginView2 = this.thirdLoginView;
        if (thirdLoginView2 != null) {
            thirdLoginView2.setLoginTypeVisibile(this.loginTypeIndex);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the partner id, and only when thirdLoginView exists. onActivityCreated reads
        // it back.
        if (this.thirdLoginView != null) {
            outState.putInt("partnerid", this.thirdLoginView.getPartnerid());
        }
        super.onSaveInstanceState(outState);
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        if (this.thirdLoginView != null) {
            // Clears any WeChat loading state each time the fragment resumes.
            this.thirdLoginView.hideLoadingForWx();
        }
    }

    /**
     * Below API 19 the window is left unchanged. From API 21 the window draws its own status bar
     * in color 0 and lays content out behind it. On API 19 and 20 only the translucent status flag
     * is turned on.
     */
    public static void setStatusBarStyle(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int uiOptions = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(uiOptions);
            window.setStatusBarColor(0);
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * Listens locally for the three actions handled by loginReceiver. onDestroyView unregisters
     * it, pairing with each registration made in onActivityCreated.
     */
    private void registerLoginReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        intentFilter.addAction(RegBaseFragment.BROADCAST_ACTION);
        intentFilter.addAction(RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION);
        BroadcastUtils.registerLocal(this.loginReceiver, intentFilter);
    }

    /**
     * loginSource becomes "" when the arguments lack "source" and stays null when there are no
     * arguments. The broadcast receiver, onEventMainThread and the back button all read it.
     */
    private void loadSourceArgument() {
        if (getArguments() != null) {
            this.loginSource = getArguments().getString("source", "");
        }
    }

    /**
     * Binds the buttons and the back text, attaches this fragment to QuickLoginManager, sets the
     * protocol checkbox, and shows one alternative login button, recording which one in
     * loginTypeIndex.
     */
    private void initViews() {
        this.quickLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login);
        this.wechatLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login_with_wechat);
        this.phoneLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login_with_phone);
        this.qqLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login_with_qq);
        this.weiboLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login_with_weibo);
        this.accountLoginButton = (SkinDrawableTextViewBtn) findView(R.id.comm_quick_login_with_account);
        this.titleBackText = (TextView) findView(R.id.common_title_bar_btn_back);
        // isFirstLoginTips is read three times in this method: for this label, for the choice of
        // button, and for the tips banner.
        if (CommonSettingPrefs.getInstance().isFirstLoginTips()) {
            this.titleBackText.setText("放弃福利");
        } else {
            this.titleBackText.setText("取消");
        }
        // setView registers this fragment as the view of the instance returned by getInstance, so
        // QuickLoginManager reports back through the QuickLoginView methods.
        this.loginPresenter = QuickLoginManager.getInstance();
        findView(R.id.comm_other_login_type).setOnClickListener(this);
        this.rootView = findView(R.id.comm_third);
        this.loginPresenter.setView(this);
        this.quickLoginButton.setOnClickListener(this);
        this.wechatLoginButton.setOnClickListener(this);
        this.phoneLoginButton.setOnClickListener(this);
        this.qqLoginButton.setOnClickListener(this);
        this.weiboLoginButton.setOnClickListener(this);
        this.accountLoginButton.setOnClickListener(this);
        // Back sends the cancel broadcast for this source first, then closes the activity.
        this.titleBackText.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                OneKeyLoginFragment.this.onLoginCancel();
                OneKeyLoginFragment.this.getActivity().finish();
            }
        });
        // The checkbox starts checked only when the config value is exactly "1"; any other value
        // leaves it unchecked.
        boolean isOpen = "1".equals(ConfigManager2.getInstance().getString(AppConfigKeys.listenHifiLoginCopyrightCheckboxStatus));
        if (isOpen) {
            this.protocolCheckBox.setChecked(true);
        } else {
            this.protocolCheckBox.setChecked(false);
        }
        // On a first login the WeChat button is shown when WeChat is available (index 2),
        // otherwise the phone button (index 3). Both keep their default labels.
        if (CommonSettingPrefs.getInstance().isFirstLoginTips()) {
            if (LoginTypeUtils.isWechatAvailable()) {
                this.wechatLoginButton.setVisibility(View.VISIBLE);
                this.loginTypeIndex = 2;
            } else {
                this.phoneLoginButton.setVisibility(View.VISIBLE);
                this.loginTypeIndex = 3;
            }
        } else {
            // Offer the platform that was used for the previous login
            String preiousLoginType = AudioSettingsPreferences.getInstance().getPreviousLoginType();
            int loginType;
            // The stored type must not be null, because a switch on a null String throws.
            // Unrecognised values map to -1 and fall through to the phone button.
            switch (preiousLoginType) {
                case "PLATFORM_KUGOU":
                    loginType = 1;
                    break;
                case "ACCOUND_PWD":
                    loginType = 2;
                    break;
                case "PLATFORM_QQ":
                    loginType = 4;
                    break;
                case "PLATFORM_SINA":
                    loginType = 3;
                    break;
                case "PLATFORM_WECHAT":
                    loginType = 0;
                    break;
                default:
                    loginType = -1;
                    break;
            }
            // Worked example: a stored "PLATFORM_SINA" maps to 3, which shows the weibo button
            // with its previous-login label and sets loginTypeIndex to 5. Codes 0 and 1 both lead
            // to the WeChat button with index 2.
            switch (loginType) {
                case 0:
                case 1:
                    this.wechatLoginButton.setVisibility(View.VISIBLE);
                    this.wechatLoginButton.setText(getResources().getString(R.string.one_key_quick_login_with_we_char_text_pre));
                    this.loginTypeIndex = 2;
                    break;
                case 2:
                    this.accountLoginButton.setVisibility(View.VISIBLE);
                    this.accountLoginButton.setText(getResources().getString(R.string.one_key_quick_login_with_account_text_pre));
                    this.loginTypeIndex = 6;
                    break;
                case 3:
                    this.weiboLoginButton.setVisibility(View.VISIBLE);
                    this.weiboLoginButton.setText(getResources().getString(R.string.one_key_quick_login_with_weibo_text_pre));
                    this.loginTypeIndex = 5;
                    break;
                case 4:
                    this.qqLoginButton.setVisibility(View.VISIBLE);
                    this.qqLoginButton.setText(getResources().getString(R.string.one_key_quick_login_with_qq_text_pre));
                    this.loginTypeIndex = 4;
                    break;
                default:
                    this.phoneLoginButton.setVisibility(View.VISIBLE);
                    this.phoneLoginButton.setText(getResources().getString(R.string.one_key_quick_login_with_phone_text_pre));
                    this.loginTypeIndex = 3;
                    break;
            }
        }
        // The tips banner follows the same first-login flag as the back label.
        if (CommonSettingPrefs.getInstance().isFirstLoginTips()) {
            findView(R.id.first_login_tips).setVisibility(View.VISIBLE);
        } else {
            findView(R.id.first_login_tips).setVisibility(View.GONE);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        int id = v.getId();
        // Quick login needs the protocol checkbox; without it only a toast appears. Platform 100
        // and login type 3 are saved before startLogin on both the permission-granted path and the
        // direct path.
        if (R.id.comm_quick_login == id) {
            if (isProtocolChecked()) {
                // When storage permission is missing, the login waits for the grant callback. The
                // denial callback does nothing, so the user stays on this screen.
                if (!PermissionHandler.hasStoragePermission(getActivity())) {
                    PermissionHandler.requestStoragePermissionForLogin(getActivity(), new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            CommonSettingPrefs.getInstance().setUserThirdPlatform(100);
                            CommonSettingPrefs.getInstance().setViperLoginType(3);
                            OneKeyLoginFragment.this.loginPresenter.startLogin();
                        }
                    }, new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                        }
                    });
                    return;
                }
                CommonSettingPrefs.getInstance().setUserThirdPlatform(100);
                CommonSettingPrefs.getInstance().setViperLoginType(3);
                this.loginPresenter.startLogin();
                return;
            }
            ToastUtils.showToastRes(appContext, R.string.login_enable_kugou_copyright);
        } else if (R.id.comm_quick_login_with_wechat == id) {
            if (isProtocolChecked()) {
                if (this.thirdLoginView != null) {
                    this.thirdLoginView.loginByPlatform("weixin");
                    return;
                }
                return;
            }
            ToastUtils.showToastRes(appContext, R.string.login_enable_kugou_copyright);
        } else if (R.id.comm_quick_login_with_phone == id) {
            EventBus.getDefault().post(new LoginPageEvent(2));
        } else if (R.id.comm_quick_login_with_qq == id) {
            if (isProtocolChecked()) {
                if (this.thirdLoginView != null) {
                    this.thirdLoginView.loginWithQq();
                    return;
                }
                return;
            }
            ToastUtils.showToastRes(appContext, R.string.login_enable_kugou_copyright);
        } else if (R.id.comm_quick_login_with_weibo == id) {
            if (isProtocolChecked()) {
                if (this.thirdLoginView != null) {
                    this.thirdLoginView.loginWithSina();
                    return;
                }
                return;
            }
            ToastUtils.showToastRes(appContext, R.string.login_enable_kugou_copyright);
        } else if (R.id.comm_quick_login_with_account == id) {
            if (this.thirdLoginView != null) {
                this.thirdLoginView.openPasswordLogin();
            }
        } else if (R.id.comm_other_login_type == id) {
            EventBus.getDefault().post(new LoginPageEvent(2));
        }
    }

    @Override
    public FragmentActivity getAttachActivity() {
        return this.attachFragmentRef.get().getActivity();
    }

    /**
     * Tells whoever opened the login page for this source (LoginCallbackDelegate) that the user
     * left it without logging in.
     */
    private void onLoginCancel() {
        Intent intent = new Intent(KgUserLoginAndRegActivity.LOGIN_ACTIVITY_CANCEL);
        intent.putExtra("source", loginSource);
        BroadcastUtils.send(intent);
    }

    /**
     * Returns quietly when the weak reference no longer holds the fragment; otherwise the base
     * class shows the toast.
     */
    @Override // com.zaltatro.common.useraccount.app.CommonBaseAccountFragment
    public void showLongToast(String text) {
        CommonBaseAccountFragment fragment = this.attachFragmentRef.get();
        if (fragment == null) {
            return;
        }
        super.showLongToast(text);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        // Registration errors are printed and swallowed so attaching continues. LoginResult events
        // reach onEventMainThread only after this registration succeeds.
        super.onAttach(activity);
        try {
            EventBusKeys.register(activity.getClassLoader(), OneKeyLoginFragment.class.getName(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        // Undoes registerLoginReceiver and hides any loading state the third-party view may still
        // show.
        super.onDestroyView();
        BroadcastUtils.unregisterReceiver(this.loginReceiver);
        if (this.thirdLoginView != null) {
            this.thirdLoginView.hideLoading();
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach() {
        // Stops EventBus delivery to this fragment before it detaches.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Handles the three actions from registerLoginReceiver. A login success reported from
     * elsewhere simply closes the activity.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            final boolean is2party;
            final long userId;
            final String token;
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                OneKeyLoginFragment.this.getActivity().finish();
            } else if (RegBaseFragment.BROADCAST_ACTION.equals(action)) {
                userId = RegBaseFragment.currentUserData.getUserId();
                token = RegBaseFragment.currentUserData.getToken();
                LoginManager loginManager1 = new LoginManager();
                loginManager1.setListener(OneKeyLoginFragment.this.loginCallback);
                // The source is passed only when loginSource is non-empty and the broadcast does
                // not set EXTRA_IGNORE_SOURCE to true.
                is2party = intent.getBooleanExtra(RegByUserNameFragment.EXTRA_IGNORE_SOURCE, false);
                if (!TextUtils.isEmpty(OneKeyLoginFragment.this.loginSource) && !is2party) {
                    loginManager1.setSource(OneKeyLoginFragment.this.loginSource);
                }
                // The retry is stored before the first attempt so the confirm dialog can use it.
                // It captures userId and token now but reads the user name from currentUserData
                // again when it runs. It also adds setSupportCalm(true), which the first attempt
                // leaves unset.
                OneKeyLoginFragment.this.pendingAction = new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        loginAfterRetry(loginManager1, userId, token, context);
                    }

                    private void loginAfterRetry(LoginManager loginManager, long userId, String token, Context context) {
                        loginManager.setSupportCalm(true);
                        loginManager.loginWithType(false, 2, RegBaseFragment.currentUserData.getUserName(), "" + userId, token, context.getApplicationContext());
                    }
                };
                // Login type 2 with the user id as a decimal string; for example, id 123 is sent
                // as "123".
                loginManager1.loginWithType(false, 2, RegBaseFragment.currentUserData.getUserName(), "" + userId, token, context.getApplicationContext());
            } else if (RegBaseFragment.THIRD_LOGIN_SUCCESS_ACTION.equals(action)) {
                // Announces the finished login to other listeners before closing the activity.
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
                OneKeyLoginFragment.this.getActivity().finish();
            }
        }
    };
    /**
     * Turns LoginManager results into handler messages. It is a field set at construction, but it
     * posts to messageHandler2, which exists only after onActivityCreated.
     */
    private LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {
        @Override // com.zaltatro.common.useraccount.login.LoginManager.LoginListener
        public void onLoginSuccess(UserData data, int errCode) {
            // A success that lacks data, a non-zero user id, a user name or a token is reported as
            // message 3 instead of success.
            if (data == null || data.getUserId() == 0 || TextUtils.isEmpty(data.getUserName()) || TextUtils.isEmpty(data.getToken())) {
                // Removing pending messages with the same code before sending keeps at most one
                // queued per code, so repeated callbacks produce a single toast.
                OneKeyLoginFragment.this.messageHandler2.removeMessages(3);
                OneKeyLoginFragment.this.messageHandler2.sendEmptyMessage(3);
                return;
            }
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = data;
            OneKeyLoginFragment.this.messageHandler2.removeMessages(6);
            OneKeyLoginFragment.this.messageHandler2.sendMessage(msg);
        }

        @Override // com.zaltatro.common.useraccount.login.LoginManager.LoginListener
        public void onFailure() {
            OneKeyLoginFragment.this.messageHandler2.removeMessages(3);
            // A failure without details is also shown as message 3.
            OneKeyLoginFragment.this.messageHandler2.obtainMessage(3).sendToTarget();
        }

        // Not used by this fragment.
        @Override // com.zaltatro.common.useraccount.login.LoginManager.LoginListener
        public void onLoginComplete(boolean is2party, String token, String id, String status, String url) {
        }

        @Override // com.zaltatro.common.useraccount.login.LoginManager.LoginListener
        public void onLoginFailure(UserData data) {
            // The handler receives data even when it is null, and in that case shows the plain
            // failure toast.
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = data;
            OneKeyLoginFragment.this.messageHandler2.removeMessages(4);
            OneKeyLoginFragment.this.messageHandler2.sendMessage(msg);
            // The error code is compared as a string; null data gives "", which matches neither
            // code. Each dialog is posted to the main looper behind the failure message queued
            // above, so it opens after the toast.
            String code = data == null ? "" : String.valueOf(data.getErrorCode());
            if ("34351".equals(code)) {
                new MainThreadHandler(Looper.getMainLooper()).post(() -> showRecoverDialog());
            } else if ("34373".equals(code)) {
                new MainThreadHandler(Looper.getMainLooper()).post(() -> showConfirmDialog());
            }
        }

        private void showRecoverDialog() {
            RecoverAccountDialog dialog = new RecoverAccountDialog(OneKeyLoginFragment.this.getAttachActivity());
            dialog.setType("other");
            dialog.show();
        }

        // The positive button runs whatever pendingAction holds when the dialog is built, and the
        // negative button sets it back to null.
        private void showConfirmDialog() {
            ConfirmActionDialog dialog = new ConfirmActionDialog(OneKeyLoginFragment.this.getAttachActivity());
            dialog.setType("其他");
            dialog.setPositiveAction(OneKeyLoginFragment.this.pendingAction);
            dialog.setNegativeAction(() -> clearPendingAction());
            dialog.show();
        }

        private void clearPendingAction() {
            OneKeyLoginFragment.this.pendingAction = null;
        }
    };

    /**
     * QuickLoginView callback; visibility requests from QuickLoginManager are ignored.
     */
    @Override
    public void setVisible(boolean visible) {
    }

    /**
     * Receives a LoginResult on the main thread and signs in with it through LoginManager; a null
     * result is ignored. Unlike the broadcast path, the source is always set, even when it is
     * empty or null.
     */
    public void onEventMainThread(LoginResult result) {
        if (result == null) {
            return;
        }
        showLoading("登录中，请稍候");
        LoginManager loginManager = new LoginManager();
        loginManager.setListener(this.loginCallback);
        loginManager.setSource(this.loginSource);
        // Stored before the first attempt so the confirm dialog can retry through performLogin.
        this.pendingAction = () -> performLogin(loginManager, result);
        // The nickname is used as the user name, and userId is sent as a decimal string.
        loginManager.loginWithType(false, 2, result.nickname, "" + result.userId, result.token, getActivity());
    }

    /**
     * The retry shows loading again, because the failure message dismissed it, and repeats the
     * same login with setSupportCalm(true).
     */
    private void performLogin(LoginManager loginManager, LoginResult result) {
        showLoading("登录中，请稍候");
        loginManager.setSupportCalm(true);
        loginManager.loginWithType(false, 2, result.nickname, "" + result.userId, result.token, getActivity());
    }
}

/*
 * Runs the account settings screen: a main account row, phone, email and password rows, and three
 * third-party binding views. Loading goes through two handlers: requests are posted to workHandler
 * on a work looper, and numbered result messages reach ActivityHandler on the main looper, which
 * fills the rows from mUserInfo. Local broadcasts and bus events can trigger reloads, redraw rows
 * or finish the screen. A row click either opens a UserInfoEditor flow or, for login names with
 * the "kgopen" prefix while bindingLocked is false, posts message 3017 to workHandler; a 2023
 * message is routed to handleOperationResult. onDestroy releases what setupViews and getCode set
 * up.
 */
package com.zaltatro.android.useraccount;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.useraccount.widget.EditAccountInfoRelativeLayout;
import com.zaltatro.android.useraccount.widget.ThirdAccountBindingView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.app.BindOldEmailCompleteActivity;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * One onClick serves the refresh button, the help item and the three editable rows; the binding
 * views get the activity through setActivity instead.
 */
public class UserAccountSettingActivity extends ModifyInfoActivityBase implements View.OnClickListener {

    private View mainLayout;

    private View loadingBar;

    private LinearLayout refreshBar;

    private Button refreshButton;

    /**
     * updateState's first argument differs per row: 0 for phone and email, 1 for the main account
     * and 2 for password. Its boolean is false when the row has no value to show.
     */
    EditAccountInfoRelativeLayout mainAccountLayout, mobileLayout, emailLayout, pwdLayout;

    ThirdAccountBindingView qqBindView, weixinBindView, sinaBindView;

    /**
     * Masked email text last built by refreshEmailInfo, with any unverified suffix already
     * appended; message 2017 passes it to the next screen.
     */
    String emailText;

    /**
     * Held only for the bind-timeout dialog, so a repeated broadcast doesn't stack a second copy
     * while one is showing.
     */
    MessageDialog tipDialog;

    private UserInfoEditor userInfoEditor;

    /**
     * Messages 3004 and 3017 are posted here. The same handler is given to UserInfoEditor.
     */
    private Handler workHandler;

    /**
     * Set by a locked BindEvent or by an operation result whose retryCount is not 1, and never
     * cleared in this class. While true, the phone, email and password rows skip the 3017 path.
     */
    private boolean bindingLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupViews, which looks up every view by id.
        setContentView(R.layout.user_account_setting_activity);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any progress left on each binding view every time the screen returns to the
        // foreground.
        qqBindView.dismissWeChatProgress();
        sinaBindView.dismissWeChatProgress();
        weixinBindView.dismissWeChatProgress();
    }

    private void setupViews() {
        // The title delegate has to be enabled and initialised before getTitleDelegate is used
        // below.
        enableTitleDelegate(null);
        initDelegates();
        this.getTitleDelegate().setTitle("账号和绑定设置");
        this.getTitleDelegate().setRightButtonVisible(false);
        this.getTitleDelegate().setSearchVisible(false);
        this.getTitleDelegate().setMenuVisible(false);
        this.getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_back_selector);

        // Order matters. Handlers and userInfoEditor must exist before loadUserInfo uses the
        // editor. findViews and findAccountViews must run before the receiver can touch
        // mobileLayout and before loadingBar is shown.
        this.initHandlers();
        this.findViews();
        this.findAccountViews();
        this.registerReceivers();
        loadUserInfo();

        // onDestroy unregisters through EventBus.getDefault(); BindEvent deliveries land in
        // onEventMainThread.
        EventBusKeys.register(getClassLoader(), this.getClass().getName(), this);
    }

    private void loadUserInfo() {
        // The spinner is hidden again by the 2001 or 2002 handling in ActivityHandler.
        loadingBar.setVisibility(View.VISIBLE);
        userInfoEditor.notifyInfoRefresh();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS");
        filter.addAction("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED");
        filter.addAction("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
        filter.addAction("com.zaltatro.android.action.notify_ui_bind_mobile_fail");
        filter.addAction("com.zaltatro.viper.action.refresh_request");
        filter.addAction("com.zaltatro.viper.user_logout");

        // Registered through BroadcastUtils.registerLocal; onDestroy unregisters it and nulls the
        // field.
        BroadcastUtils.registerLocal(userInfoReceiver, filter);
    }

    /**
     * Branches on the action. Apart from the password flag in the modify-success case, no branch
     * reads data from the intent; each one acts on state the activity already holds.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.zaltatro.viper.action.ACTION_USER_INFO_GET_SUCCESS".equals(intent.getAction())) {
                // Clearing hasLoaded after the toast stops a later result from toasting again
                // until the flag is set anew.
                if (hasLoaded) {
                    showSuccessToast("刷新成功");
                    hasLoaded = false;
                }
                dismissProgressDialog();
                // Only the phone and email rows are redrawn, from mUserInfo as it already stands;
                // this branch doesn't replace mUserInfo.
                refreshPhoneStatus();
                refreshEmailStatus();
            } else if ("com.zaltatro.viper.action.ACTION_USER_INFO_GET_FAILED".equals(intent.getAction())) {
                if (hasLoaded) {
                    showFailToast("刷新失败");
                    hasLoaded = false;
                }
                dismissProgressDialog();
            } else if ("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS".equals(
                    intent.getAction())) {
                boolean isModifyPassword = intent.getBooleanExtra("is_modify_password",
                        false);
                // A password change closes the screen. Any other change schedules message 3004
                // after 100 ms.
                if (isModifyPassword) {
                    finish();
                } else {
                    scheduleRefresh();
                }
            } else if ("com.zaltatro.android.action.notify_ui_bind_mobile_fail".equals(intent.getAction())) {
                showBindTimeoutDialog();
            } else if ("com.zaltatro.viper.action.refresh_request".equals(intent.getAction())) {
                // Removing first keeps at most one 3004 queued. Unlike scheduleRefresh, this one
                // is sent at once.
                workHandler.removeMessages(3004);
                workHandler.sendEmptyMessage(3004);
                try {
                    // The phone row is redrawn right away from the number stored in
                    // CommonSettingPrefs, masked as in refreshPhoneInfo. A NullPointerException
                    // leaves the row as it was.
                    String phoneNum = CommonSettingPrefs.getInstance().getUserBindPhone();
                    String formatPhone = maskPhone(phoneNum);
                    mobileLayout.updateState(0, true, formatPhone);
                } catch (NullPointerException e) {
                }
            } else if ("com.zaltatro.viper.user_logout".equals(intent.getAction())) {
                finish();
            }
        }
    };

    private void findViews() {
        mainLayout = findViewById(R.id.modify_main_layout);

        loadingBar = findViewById(R.id.loading_bar);
        // The main layout stays hidden behind the spinner until a 2001 result without hasLoaded
        // shows it.
        loadingBar.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        refreshBar = (LinearLayout) findViewById(R.id.refresh_bar);
        refreshButton = (Button) findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        // The help item goes through onClick too, so it also gets the network and login checks.
        findViewById(R.id.kg_helper_center).setOnClickListener(this);
    }

    /**
     * Item types 1, 2 and 3 map to qqBindView, weixinBindView and sinaBindView. A bound type hides
     * its view, since refreshMainAccount shows it in the main row. An unbound type gets
     * setBindStatus with that view's code (1, 36, 3). Views with no matching item, and types
     * outside 1 to 3, are left as they are. For example, a single item {type 2, bound} hides only
     * weixinBindView.
     */
    private void updateThirdPartyBindings() {
        if (mUserInfo != null && mUserInfo.bindingItems != null && mUserInfo.bindingItems.size() > 0) {
            for (int i = 0; i < mUserInfo.bindingItems.size(); i++) {
                UserPrivateInfoResultInfo.BindingItem item = mUserInfo.bindingItems.get(i);
                if (item.type == 1) {
                    if (item.bound) {
                        qqBindView.setVisibility(View.GONE);
                    } else {
                        qqBindView.setBindStatus(1, item.value, item.bound);
                    }
                } else if (item.type == 2) {
                    if (item.bound) {
                        weixinBindView.setVisibility(View.GONE);
                    } else {
                        weixinBindView.setBindStatus(36, item.value, item.bound);
                    }
                } else if (item.type == 3) {
                    if (item.bound) {
                        sinaBindView.setVisibility(View.GONE);
                    } else {
                        sinaBindView.setBindStatus(3, item.value, item.bound);
                    }
                }
            }
        }
    }

    private void findAccountViews() {

        mainAccountLayout = (EditAccountInfoRelativeLayout) findViewById(R.id.main_account);

        mobileLayout = (EditAccountInfoRelativeLayout) findViewById(R.id.modify_mobile_layout);
        mobileLayout.setOnClickListener(this);
        emailLayout = (EditAccountInfoRelativeLayout) findViewById(R.id.modify_email_layout);
        emailLayout.setOnClickListener(this);
        pwdLayout = (EditAccountInfoRelativeLayout) findViewById(R.id.modify_pwd_layout);
        pwdLayout.setOnClickListener(this);
        qqBindView = (ThirdAccountBindingView) findViewById(R.id.qq_bind_container);
        weixinBindView = (ThirdAccountBindingView) findViewById(R.id.weixin_bind_container);
        sinaBindView = (ThirdAccountBindingView) findViewById(R.id.sina_bind_container);

        qqBindView.setActivity(this);
        weixinBindView.setActivity(this);
        sinaBindView.setActivity(this);

        // These codes match the ones updateThirdPartyBindings passes to setBindStatus for the same
        // views.
        qqBindView.setIsUnBind(1);
        sinaBindView.setIsUnBind(3);
        weixinBindView.setIsUnBind(36);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to all three views, whatever its request code.
        qqBindView.getOnActivityResult().onActivityResult(requestCode, resultCode, data);
        sinaBindView.getOnActivityResult().onActivityResult(requestCode, resultCode, data);
        weixinBindView.getOnActivityResult().onActivityResult(requestCode, resultCode, data);
    }

    private void initHandlers() {
        // The editor takes workHandler, so it has to be built after it. mUIHandler is built on the
        // main looper because its messages change views.
        this.mUIHandler = new ActivityHandler(this.getMainLooper(), this);
        workHandler = new ModifyInfoHandler(this.getWorkLooper(), this);
        userInfoEditor = new UserInfoEditor(this, workHandler);
    }

    /**
     * Static, holding only a weak reference, so a queued message doesn't keep a finished activity
     * alive. If the reference has been cleared, the message is dropped.
     */
    static class ActivityHandler extends Handler {

        WeakReference<UserAccountSettingActivity> activityRef;

        public ActivityHandler(Looper looper, UserAccountSettingActivity activity) {
            super(looper);
            activityRef = new WeakReference<UserAccountSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            UserAccountSettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 2001:
                    // With hasLoaded set, only mUserInfo, the toast and the phone and email rows
                    // change, and the main account and binding views are untouched. Without it,
                    // the full first display runs: every row is filled, the main layout replaces
                    // both bars, and the binding views are updated.
                    if (activity.hasLoaded) {
                        activity.mUserInfo = (UserPrivateInfoResultInfo) msg.obj;
                        activity.showSuccessToast("刷新成功");
                        activity.hasLoaded = false;
                        activity.dismissProgressDialog();
                        activity.refreshPhoneStatus();
                        activity.refreshEmailStatus();
                        break;
                    } else {
                        activity.mUserInfo = (UserPrivateInfoResultInfo) msg.obj;
                        activity.initViewData();
                        activity.mainLayout.setVisibility(View.VISIBLE);
                        activity.loadingBar.setVisibility(View.GONE);
                        activity.refreshBar.setVisibility(View.GONE);

                        activity.updateThirdPartyBindings();
                    }

                    break;
                case 2002:
                    if (activity.hasLoaded) {
                        activity.showFailToast("刷新失败");
                        activity.hasLoaded = false;
                        activity.dismissProgressDialog();
                    }
                    // msg.obj may be null here. Error code "20018" leads to the login tips dialog,
                    // or finishes the screen if that dialog is already up. Any other failure swaps
                    // the content for the refresh bar.
                    UserPrivateInfoResultInfo info = (UserPrivateInfoResultInfo) msg.obj;
                    if (info != null && "20018".equals(info.GetErrCode())) {
                        if (KGSystemUtil.isLoginTipsDialogShowing()) {
                            activity.finish();
                        } else {
                            KGSystemUtil.showLoginTipsDialog(activity);
                        }
                    } else {
                        activity.mainLayout.setVisibility(View.GONE);
                        activity.loadingBar.setVisibility(View.GONE);
                        activity.refreshBar.setVisibility(View.VISIBLE);
                        activity.getTitleDelegate().setTitleBarVisible(true); // as the same 2002 branch in ViperUserCenterFragment
                        activity.getTitleDelegate().setRightButtonVisible(true);
                    }
                    break;

                case 2014:
                    // 2014 and 2015 are handled the same way: msg.obj is taken as the toast text.
                    activity.dismissProgressDialog();
                    activity.showFailToast((String) msg.obj);
                    break;
                case 2015:
                    activity.dismissProgressDialog();
                    activity.showFailToast((String) msg.obj);
                    break;
                case 2017:
                    activity.dismissProgressDialog();
                    Intent intent = new Intent(activity, BindOldEmailCompleteActivity.class);
                    // An empty emailText is replaced by a fixed placeholder text in the extra.
                    if (TextUtils.isEmpty(activity.emailText)) {
                        intent.putExtra("email", "未绑定");
                    } else {
                        intent.putExtra("email", activity.emailText);
                    }
                    activity.startActivity(intent);
                    break;
                case 2018:
                    // map the server error code to a message
                    activity.dismissProgressDialog();
                    // arg1 carries the code. Any value not listed, 0 included, gets the generic
                    // network message.
                    if (msg.arg1 == 30752) {
                        activity.showFailToast("未能找到邮箱");
                    } else if (msg.arg1 == 30732) {
                        activity.showFailToast("邮箱已被占用");
                    } else if (msg.arg1 == 30753) {
                        activity.showFailToast("请输入正确的邮箱");
                    } else if (msg.arg1 == 20015) {
                        activity.showFailToast("验证邮件发送次数过多，请明天重试");
                    } else if (msg.arg1 == 20014) {
                        activity.showFailToast("当前网络环境绑定次数过多，请更换网络环境后重试");
                    } else if (msg.arg1 == 20010) {
                        activity.showFailToast("系统错误，请稍后重试");
                    } else if (msg.arg1 == 20006) {
                        activity.showFailToast("接口验证失败");
                    } else {
                        activity.showFailToast("网络异常，请稍后重试");
                    }
                    break;
                case 2019:
                    activity.dismissProgressDialog();
                    activity.showEmailTipsDialog();
                    break;
                case 2023:
                    // arg1 is passed on as the type. It uses the same 1 to 3 numbering that
                    // onClick sends as arg1 with 3017.
                    activity.handleOperationResult(msg.arg1, (OperationResult) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Expects mUserInfo to be set, because refreshPhoneInfo and refreshEmailInfo read it without a
     * null check.
     */
    public void initViewData() {
        refreshMainAccount(this.mUserInfo);
        refreshPhoneInfo(this.mUserInfo);
        refreshEmailInfo(this.mUserInfo);
        refreshPwdLayout();
    }

    /**
     * Each bound item overwrites the main row, so the last bound item in the list wins. For
     * example, [type 1 bound, type 2 bound] ends with the weixin row. Only when no item is bound,
     * or the list is null or empty, does it fall back to the nickname and avatar row. The info
     * parameter is not read; the field is used instead.
     */
    private void refreshMainAccount(UserPrivateInfoResultInfo info) {
        if (mUserInfo != null) {
            if (mUserInfo.bindingItems != null && mUserInfo.bindingItems.size() > 0) {
                boolean isSet = false;
                for (int i = 0; i < mUserInfo.bindingItems.size(); i++) {
                    UserPrivateInfoResultInfo.BindingItem item = mUserInfo.bindingItems.get(i);
                    if (item.type == 1 && item.bound) {
                        showQqAccount(item);
                        isSet = true;
                    } else if (item.type == 2 && item.bound) {
                        showWeixinAccount(item);
                        isSet = true;
                    } else if (item.type == 3 && item.bound) {
                        showSinaAccount(item);
                        isSet = true;
                    }
                }
                if (!isSet) {
                    showKugouAccount(this.mUserInfo);
                }
            } else {
                showKugouAccount(this.mUserInfo);
            }
        }
    }

    private void showKugouAccount(UserPrivateInfoResultInfo info) {
        // The avatar comes from UserVipHelper and the title from the nickname; no value text is
        // passed.
        mainAccountLayout.setIconAndImage(R.drawable.com_account_kugou_icon, UserVipHelper.getUserImage());
        mainAccountLayout.setTitle(info.getNickName());
        mainAccountLayout.updateState(1, true, null);
    }

    private void showSinaAccount(UserPrivateInfoResultInfo.BindingItem item) {
        mainAccountLayout.setIcon(R.drawable.com_account_sina_icon);
        mainAccountLayout.setTitle("微博");
        mainAccountLayout.updateState(1, true, item.value);
    }

    private void showWeixinAccount(UserPrivateInfoResultInfo.BindingItem item) {
        mainAccountLayout.setIcon(R.drawable.com_account_weixin_icon);
        mainAccountLayout.setTitle("微信");
        mainAccountLayout.updateState(1, true, item.value);
    }

    private void showQqAccount(UserPrivateInfoResultInfo.BindingItem item) {
        mainAccountLayout.setIcon(R.drawable.com_account_qq_icon);
        mainAccountLayout.setTitle("QQ");
        mainAccountLayout.updateState(1, true, item.value);
    }

    private void refreshPwdLayout() {
        // The password row is always shown and never carries value text.
        pwdLayout.updateState(2, true, null);
    }

    private void refreshEmailInfo(UserPrivateInfoResultInfo info) {
        String email = info.getEmail();
        String bindEmail = info.getBindEmail();
        String subStr = "";
        String emailStr = "";
        boolean isShow = true;
        if (!isEmpty(email) && !isEmpty(bindEmail)) {
            if (email.equals(bindEmail)) {
                emailStr = info.getEmail();
                mEmailBindStatus = 2;
            } else {
                emailStr = info.getEmail();
                subStr = "未验证";
                mEmailBindStatus = 1;
            }
        } else if (isEmpty(email) && isEmpty(bindEmail)) {
            isShow = false;
            mEmailBindStatus = 0;
        } else if (isEmpty(email) && !isEmpty(bindEmail)) {
            emailStr = info.getBindEmail();
            subStr = "未验证";
            mEmailBindStatus = 3;
        } else if (!isEmpty(email) && isEmpty(bindEmail)) {
            emailStr = info.getEmail();
            subStr = "未验证";
            mEmailBindStatus = 1;
        } else {
            isShow = false;
        }
        // "%40" is turned back into "@" before masking. The suffix is appended after masking, so
        // it is never masked.
        emailStr = emailStr.replace("%40", "@");
        emailStr = maskEmail(emailStr);
        emailText = emailStr.concat(subStr);
        emailLayout.updateState(0, isShow, emailText);
    }

    /**
     * Requires mUserInfo to be non-null; a null login name returns false.
     */
    private boolean isKgOpenAccount() {
        return (mUserInfo.getLoginName() != null && mUserInfo.getLoginName().startsWith("kgopen"));
    }

    /**
     * A phone that isEmpty rejects, including "null", gives status 0 and the row flagged false.
     * Otherwise it gives status 2 and shows the masked number.
     */
    private void refreshPhoneInfo(UserPrivateInfoResultInfo info) {
        if (!isEmpty(info.getPhone())) {
            String phoneNum = info.getPhone();
            mPhoneBindStatus = 2;
            String formatPhone = maskPhone(phoneNum);
            mobileLayout.updateState(0, true, formatPhone);
        } else {
            mPhoneBindStatus = 0;
            mobileLayout.updateState(0, false, null);
        }
    }

    @Override
    public void onClick(View v) {
        // This check runs before the switch, so even clicks on ids not listed below are stopped
        // when offline.
        if (!DisplayUtils.isNetworkAvailable(this)) {
            this.showFailToastRes(R.string.kg_no_network);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_refresh:
                // 点击刷新按钮
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showLoginDialog(this);
                } else {
                    // The refresh bar is swapped for the spinner; the 2001 or 2002 result restores
                    // one of the views.
                    refreshBar.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    this.userInfoEditor.notifyInfoRefresh();
                }
                break;
            case R.id.kg_helper_center:
                //账号帮助中心
                if (!UserVipHelper.isServiceFlag()) {
                    DisplayUtils.showLoginDialog(this);
                    return;
                }
                String kgAccountIndex = ConfigManager2.getInstance().getString(
                        AppConfigKeys.LISTEN_STATIC_ACCOUNT_HELP);
                // An empty config value falls back to a built-in help address.
                if (TextUtils.isEmpty(kgAccountIndex)) {
                    kgAccountIndex = "http://m.account-help.example/webapp/account/static/help_index.html";
                }
                KugouWebUtils.startWebActivity(getActivity(), "账号帮助中心", kgAccountIndex);
                break;
            case R.id.modify_mobile_layout:
                // The 3017 path needs the prefixed login name, no phone (status 0) and no lock,
                // and sends arg1 1. Removing first keeps one 3017 pending across all three rows.
                if (isKgOpenAccount() && mPhoneBindStatus == 0 && !bindingLocked) {
                    if (ensureLoggedIn()) {
                        showProgressDialog();
                        this.workHandler.removeMessages(3017);
                        this.workHandler.obtainMessage(3017, 1, 0).sendToTarget();
                    }
                } else {
                    userInfoEditor.onPhoneItemClick(mUserInfo, true);
                }
                break;

            case R.id.modify_email_layout:
                // Only status 0 takes the 3017 path, with arg1 2. Unverified states 1 and 3 go to
                // the editor.
                if (isKgOpenAccount() && mEmailBindStatus == 0 && !bindingLocked) {
                    if (ensureLoggedIn()) {
                        showProgressDialog();
                        this.workHandler.removeMessages(3017);
                        this.workHandler.obtainMessage(3017, 2, 0).sendToTarget();
                    }
                } else {
                    this.userInfoEditor.onEmailItemClick(mUserInfo);
                }
                break;
            case R.id.modify_pwd_layout:
                // Only the password row is debounced, for 500 ms.
                DisplayUtils.debounceClick(v, 500);
                // No bind status is checked here, so a prefixed, unlocked account always takes the
                // 3017 path with arg1 3.
                if (isKgOpenAccount() && !bindingLocked) {
                    if (ensureLoggedIn()) {
                        showProgressDialog();
                        this.workHandler.removeMessages(3017);
                        this.workHandler.obtainMessage(3017, 3, 0).sendToTarget();
                    }
                } else {
                    // For risk level 2, a code is sent to the phone before the password screen
                    // opens.
                    if (mUserInfo.getRiskLevel() == 2) {
                        getCode();
                    } else {
                        this.userInfoEditor.openModifyPassword(mUserInfo, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the latest send-code subscription so onDestroy can unsubscribe it.
     */
    Subscription codeSubscription;

    /**
     * sendCode runs on the io scheduler with the user's phone and the value 3, and the result is
     * handled on the main thread. Account state 1 opens the password screen with true; any other
     * state, or a null account, opens it with false. Either way, the screen opens once a result
     * arrives.
     */
    public void getCode() {
        if (!DisplayUtils.isNetworkAvailable(getBaseContext())) {
            showToast(R.string.kg_no_network);
            return;
        }
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showLoginDialog(getActivity());
            return;
        }
        showProgressDialog();
        codeSubscription = Observable.just(mUserInfo).subscribeOn(Schedulers.io()).map(new Func1<UserPrivateInfoResultInfo, Account>() {
            @Override
            public Account call(UserPrivateInfoResultInfo userPrivateInfoResultInfo) {
                MobileCodeApi mobileCodeApi = new MobileCodeApi();
                return mobileCodeApi.sendCode(mUserInfo.getPhone(), 3);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Account>() {
            @Override
            public void call(Account account) {
                dismissProgressDialog();
                if (account != null && account.getState() == 1) {
                    userInfoEditor.openModifyPassword(mUserInfo, true);
                } else {
                    userInfoEditor.openModifyPassword(mUserInfo, false);
                }
            }
        });

    }

    private void showEmailTipsDialog() {
        // A local dialog independent of the tipDialog field, so the showing check in
        // showBindTimeoutDialog doesn't cover it.
        MessageDialog tipDialog = new MessageDialog(this);
        tipDialog.setTitleVisible(false);
        tipDialog.setMessageRes(R.string.kg_userinfo_bottom_send_email_tips);
        tipDialog.setButtonMode(0);
        tipDialog.setNegativeText(getResources().getText(R.string.kg_dialog_i_have_known));
        tipDialog.show();
    }

    private void showSuccessToast(String msg) {
        // The three toast helpers differ only in icon and in whether the text comes from a
        // resource id. Each passes 0 as the last argument.
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_succeed),msg,0);
    }

    private void showFailToastRes(int msgRes) {
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_fail),context.getResources().getString(msgRes),0);
    }


    public void showFailToast(String msg) {
        showToastWithIcon(context.getResources().getDrawable(R.drawable.common_toast_fail),msg,0);
    }


    private void scheduleRefresh() {
        // Coalesces bursts: each call drops the pending 3004 and re-posts it 100 ms later, so
        // calls closer than 100 ms apart yield one 3004.
        workHandler.removeMessages(3004);
        workHandler.sendEmptyMessageDelayed(3004, 100);
    }


    private void showBindTimeoutDialog() {
        // Returns early while an earlier timeout dialog is still showing.
        if (tipDialog != null && tipDialog.isShowing()) {
            return;
        }
        tipDialog = new MessageDialog(this);
        tipDialog.setTitleVisible(false);
        tipDialog.setMessage("绑定新手机号超时，请重新绑定");
        tipDialog.setButtonMode(0);
        tipDialog.setNegativeText(getResources().getText(R.string.kg_dialog_i_have_known));
        tipDialog.show();
    }


    private void refreshEmailStatus() {
        // The guard matters because the receiver is registered before the first load can set
        // mUserInfo.
        if (mUserInfo != null) {
            this.refreshEmailInfo(mUserInfo);
        }
    }

    private void refreshPhoneStatus() {
        if (mUserInfo != null) {
            this.refreshPhoneInfo(mUserInfo);
        }
    }

    private String maskPhone(String phone) {
        // The masked format is defined entirely by AccountCodec.encodeMobile.
        return AccountCodec.encodeMobile(phone);
    }

    private String maskEmail(String email) {
        return AccountUtils.maskEmail(email);
    }

    /**
     * A null result or a status other than 1 only toasts a failure. retryCount 1 sends type 1 to
     * the phone editor, and types 2 and 3 to openSetPassword with different flags. Any other
     * retryCount locks binding and opens the regular flow instead. For example, type 2 with
     * retryCount 0 sets bindingLocked and opens the email editor, so later email clicks skip 3017.
     * Types outside 1 to 3 only dismiss the dialog.
     */
    private void handleOperationResult(int type, OperationResult result) {
        dismissProgressDialog();
        if (result == null || result.status != 1) {
            showFailToast("网络异常，请重试");
        } else {
            if (result.retryCount == 1) {
                if (type == 1) {
                    userInfoEditor.onPhoneItemClick(mUserInfo, true);
                } else if (type == 2) {
                    userInfoEditor.openSetPassword("is_jump_to_bind_email");
                } else if (type == 3) {
                    userInfoEditor.openSetPassword("is_just_set_password");
                }
            } else {
                bindingLocked = true;
                if (type == 1) {
                    userInfoEditor.onPhoneItemClick(mUserInfo, true);
                } else if (type == 2) {
                    userInfoEditor.onEmailItemClick(mUserInfo);
                } else if (type == 3) {
                    userInfoEditor.openModifyPassword(mUserInfo, false);
                }
            }
        }
    }

    private boolean ensureLoggedIn() {
        // Returns false after showing the login dialog; callers then do nothing.
        if (!UserVipHelper.isServiceFlag()) {
            DisplayUtils.showLoginDialog(getActivity());
            return false;
        }
        return true;
    }

    public void onEventMainThread(BindEvent event) {
        // A locked event only sets the lock and is not checked for type 102. Type 102 posts 3004
        // at once, dropping any pending copy.
        if (event != null && event.isLocked()) {
            this.bindingLocked = true;
        } else if (event != null && 102 == event.getEventType()) {
            if (DebugLog.enabled) {
                DebugLog.log("dev-log", "收到eventbus");
            }
            workHandler.removeMessages(3004);
            workHandler.sendEmptyMessage(3004);
        }
    }

    // treats the literal text "null" as empty as well
    public boolean isEmpty(String s) {
        // TextUtils.isEmpty only checks for null or zero length. So "NULL" gives true, while " "
        // gives false.
        if (TextUtils.isEmpty(s)) {
            return true;
        }
        if ("null".equalsIgnoreCase(s)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all queued UI messages keeps late results from touching views after destroy.
        if (this.mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (this.userInfoEditor != null) {
            userInfoEditor.dismissDialogs();
        }
        if (this.userInfoReceiver != null) {
            BroadcastUtils.unregisterReceiver(userInfoReceiver);
            // Nulling the receiver makes the guard skip unregistering on a repeated call.
            userInfoReceiver = null;
        }
        if (codeSubscription != null) {
            codeSubscription.unsubscribe();
        }
        // Each binding view drops its own subscriptions, as codeSubscription is dropped above.
        qqBindView.releaseSubscriptions();
        weixinBindView.releaseSubscriptions();
        sinaBindView.releaseSubscriptions();

        EventBus.getDefault().unregister(this);
    }

}

/*
 * Shows the first-login screen, which has login, register and back buttons and an embedded
 * ThirdLoginView for platform logins, and closes it once a login finishes. A local broadcast
 * receiver, registered in onViewCreated and unregistered in onDestroy, starts a LoginManager login
 * when the account broadcast arrives. It closes the activity directly for the other two success
 * actions. LoginManager reports to mLoginCallback, which queues message 6 on mHandler for a valid
 * success and message 4 for a reported failure. The handler shows toasts, sends the finish-login
 * broadcast, runs optional follow-up jumps and finishes the activity. Flags read in onViewCreated
 * from the arguments and the activity intent decide which of these extra steps run.
 */
package com.zaltatro.common.useraccount.app;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.event.TaskCallback;
import com.zaltatro.common.event.statistics.PlayStatisticsListener;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.utils.ErrorMessageUtil;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;

import de.greenrobot.event.EventBus;

public class FirstLoginFragment extends CommonBaseAccountFragment implements  View.OnClickListener {
    /**
     * Read from the arguments under CloudLoginFragment.IS_FROM_VIP_FRAGMENT_KEY and passed to the
     * third-login view; when true, broadcast-started logins call setSkipPostLogin(true).
     */
    private boolean mFromVip=false;
    private Activity mActivity;
    /**
     * Taken from the activity intent's from_flexoweb_key; when true, a valid success whose user
     * name lacks "kgopen" passes the intent's title_from_flexoweb_key extra to statsHelper.
     */
    private boolean mFromFlexoWeb = false;
    private boolean mFromFirst = false;
    /**
     * Source from the arguments; always given to the third-login view, but only a non-empty value
     * reaches the registration intent and LoginManager.
     */
    private String mSource;
    /**
     * 直接进入云盘页
     */
    private boolean mGoToCloud = false;
    /**
     * 直接进入修改密码
     */
    private boolean mGoToModifyPassword = false;

    /**
     * Set when the account broadcast starts a login; the success handler then skips its toast once
     * and clears the flag, so the toast shows only when the flag is clear.
     */
    private boolean mLoggedInViaBroadcast = false;

    /**
     * Built in onViewCreated before setFlexoWebContext receives it; the success callback also uses
     * it for embedded-web logins.
     */
    private TaskCallback statsHelper;
    /**
     * Built only on the first onViewCreated; its partner id is saved under "partnerid" and
     * restored from the saved state with default 0.
     */
    private ThirdLoginView mThirdLoginView;
    /**
     * Retry of the last broadcast login with calm support on; the confirm dialog for error 34373
     * runs it, and that dialog's negative action clears it.
     */
    private Runnable mPendingAction = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any exception from registration is ignored; the fragment then gets no bus events, and
        // onDetach still unregisters.
        try {
            EventBusKeys.register(activity.getClassLoader(), FirstLoginFragment.class.getName(), this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach so the bus keeps no reference after detach.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Any PageSource posted on the bus closes this page, whatever its content.
     */
    public void onEvent(PageSource pageSource) {
        finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.first_login_layout, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mThirdLoginView != null) {
            outState.putInt("partnerid", mThirdLoginView.getPartnerid());
        }
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onDestroy() {
        if(mLoginReceiver != null) {
            // Pairs with registerLocal in onViewCreated.
            BroadcastUtils.unregisterReceiver(mLoginReceiver);
        }
        if (mThirdLoginView != null) {
            // Drops any spinner the third-login view still shows so it does not outlive the
            // fragment.
            mThirdLoginView.hideLoading();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mThirdLoginView != null) {
            // Runs on every resume, so a loading state left from before the user left the screen
            // is cleared when they return.
            mThirdLoginView.hideLoadingForWx();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mSource = getArguments().getString("source");
        }
        if (mThirdLoginView == null) {
            // The fragment and mHandler are passed in, so the view can drive this fragment's
            // handler; setCurrentPage(2) fixes the page it reports.
            mThirdLoginView = new ThirdLoginView(this, mHandler, this.context.getString(R.string.love_login_open_account), false);
            mThirdLoginView.setmSource(mSource);
            final LinearLayout thirdLoginView = (LinearLayout) findView(R.id.comm_third);
            thirdLoginView.addView(mThirdLoginView);
            mThirdLoginView.setCurrentPage(2);
        }
        if (savedInstanceState != null) {
            // Restores the partner id saved in onSaveInstanceState; 0 when absent.
            mThirdLoginView.setPartnerid(savedInstanceState.getInt("partnerid", 0));
        }
        if (getArguments() != null) {
            mFromVip=getArguments().getBoolean(CloudLoginFragment.IS_FROM_VIP_FRAGMENT_KEY, false);
            mThirdLoginView.setIsFromVIPFragment(mFromVip);
        }
        mActivity = getActivity();
        initViews(view);
        // These two flags come from the activity intent, not from the fragment arguments.
        mGoToCloud = getActivity().getIntent().getBooleanExtra("go_to_cloud_key", false);
        mGoToModifyPassword = getActivity().getIntent().getBooleanExtra("go_to_modify_password", false);

        // statsHelper has to exist before setFlexoWebContext below; the host is then cast to
        // KgUserLoginAndRegActivity so its activity results go to the third-login view.
        statsHelper = new PlayStatisticsListener(getActivity());
        ((KgUserLoginAndRegActivity) getActivity()).setOnActivityResult(mThirdLoginView.getOnActivityResult());

        if (getActivity() != null) {
            if (getActivity().getIntent() != null) {
                mFromFlexoWeb = getActivity().getIntent().getBooleanExtra("from_flexoweb_key", false);
                mThirdLoginView.setFlexoWebContext(mFromFlexoWeb, statsHelper);
                mFromFirst = getActivity().getIntent().getBooleanExtra("from_first", false) ;
            }
        }
        // Runs after the third-login view is fully configured, since it may start a platform login
        // immediately.
        applyQuickLoginType();
        // Listens for three actions: the account login broadcast, third-party success, and the
        // plain user-login-success action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        intentFilter.addAction(THIRD_LOGIN_SUCCESS_ACTION);
        intentFilter.addAction("com.zaltatro.viper.user_login_success");
        BroadcastUtils.registerLocal(mLoginReceiver,intentFilter);       
    }

    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // Reads the id and token from the inherited currentUserData and starts a type-2 login
            // with them.
            if(BROADCAST_ACTION.equals(action)){
                final long userId = currentUserData.getUserId();
                final String name = currentUserData.getToken();
                mLoggedInViaBroadcast = true;
                // Clears the previous failure code before a new attempt.
                mLastErrorCode = "";

                // A new manager is created for each broadcast, but all of them report to the
                // shared mLoginCallback.
                LoginManager mLoginManager = new LoginManager();
                mLoginManager.setListener(mLoginCallback);
                mLoginManager.setSkipPostLogin(mFromVip);
                boolean isMobileLogin = intent.getBooleanExtra(RegByUserNameFragment.EXTRA_IS_MOBILE_LOGIN, false);
                // Mobile logins never get the source, even when mSource is non-empty.
                if (!TextUtils.isEmpty(mSource) && !isMobileLogin) {

                    mLoginManager.setSource(mSource);
                }
                // Stored before the first attempt starts, so it is already in place when a failure
                // posts the confirm dialog.
                mPendingAction = () -> loginWithUser(mLoginManager, userId, name, context);
                // The id goes as a decimal string, e.g. 12345 becomes "12345".
                mLoginManager.loginWithType(false, 2, currentUserData.getUserName(), userId + "", name, context.getApplicationContext());
            } else if (THIRD_LOGIN_SUCCESS_ACTION.equals(action)) {
                // Sends the same finish-login broadcast as the handler's success path, but shows
                // no toast.
                BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
                getActivity().finish();
            }else if("com.zaltatro.viper.user_login_success".equals(action)){
                getActivity().finish();
            }
        }

        // Repeats the first attempt with setSupportCalm(true); the user name is read again from
        // currentUserData at retry time.
        private void loginWithUser(LoginManager loginManager, long uid, String userName, Context context) {
            loginManager.setSupportCalm(true);
            loginManager.loginWithType(false, 2, currentUserData.getUserName(), uid + "", userName, context.getApplicationContext());
        }
    };

    /**
     * Code of the last failure as text, or "" when the failure carried no data.
     */
    private String mLastErrorCode = "";
    private LoginManager.LoginListener mLoginCallback = new LoginManager.LoginListener() {
        @Override
        public void onLoginSuccess(UserData data, int vipkind) {
            // A success counts only with a non-zero id and a non-empty name and token; anything
            // else is queued as message 3.
            if (data != null && data.getUserId() != 0 && !TextUtils.isEmpty(data.getUserName()) && !TextUtils.isEmpty(data.getToken())) {
                if (data != null && !data.getUserName().contains("kgopen") && getActivity() != null && getActivity().getIntent() != null && mFromFlexoWeb) {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("PanBC", "内嵌页登录成功");
                    }
                    statsHelper.onResume(getActivity().getIntent().getStringExtra("title_from_flexoweb_key"));
                }
                // Message 6 runs the success path in mHandler, which finishes the activity.
                mHandler.sendEmptyMessage(6);
                if (mGoToModifyPassword) {
                    // Started right after message 6 is queued, so it launches before the handler
                    // finishes this activity.
                    Intent intent = new Intent(getActivity(), ModifyPasswordActivity.class);
                    startActivity(intent);
                }
            } else {
                // Removing first keeps at most one pending message 3.
                mHandler.removeMessages(3);
                mHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onLoginFailure(UserData data) {
            // e.g. error code 34351 becomes "34351"; a null data gives "".
            String errorCodeStr = (data == null) ? "" : data.getErrorCode() + "";
            mLastErrorCode = errorCodeStr;
            // Only the newest failure stays queued, so a burst of failures gives one toast.
            mHandler.removeMessages(4);
            mHandler.obtainMessage(4, data).sendToTarget();
            // Both dialogs are posted to the main looper because the callback may not run on it.
            if ("34351".equals(errorCodeStr)) {
                new MainThreadHandler(Looper.getMainLooper()).post(this::showRecoverDialog);
            } else if ("34373".equals(errorCodeStr)) {
                new MainThreadHandler(Looper.getMainLooper()).post(this::showConfirmDialog);
            }
        }

        @Override
        public void onLoginComplete(boolean lbt, String sVipName, String sVipOpenTime, String sGetVipTime, String sLevel) {

        }

        @Override
        public void onFailure() {
            // Same collapse-then-send pattern as the invalid-success branch.
            mHandler.removeMessages(3);
            mHandler.obtainMessage(3).sendToTarget();
        }

        private void showRecoverDialog() {
            // Built on the inherited accountActivity.
            RecoverAccountDialog recoverDialog = new RecoverAccountDialog(accountActivity);
            recoverDialog.setType("other");
            recoverDialog.show();
        }

        private void showConfirmDialog() {
            ConfirmActionDialog dialog = new ConfirmActionDialog(accountActivity);
            dialog.setType("其他");
            // Takes mPendingAction's value when the dialog is shown; a later change to the field
            // does not reach the dialog.
            dialog.setPositiveAction(mPendingAction);
            dialog.setNegativeAction(this::clearPendingAction);
            dialog.show();
        }

        private void clearPendingAction() {
            mPendingAction = null;
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment; the
     * third-login view also posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    UserData data = null;
                    // A missing or non-UserData payload falls through to the generic system-error
                    // toast.
                    if (msg.obj instanceof UserData) {
                        data = (UserData) msg.obj;
                    }
                    if (data == null) {
                        ToastUtils.showToast(context, R.string.login_system_error);
                    } else {
                        // Maps the code and server message to text; an empty result also falls
                        // back to the generic toast.
                        String msgS = ErrorMessageUtil.getMessage(data.getErrorCode(), data.getServerMessage());
                        if (!TextUtils.isEmpty(msgS)) {
                            ToastUtils.showFailMessage(context, msgS);
                        } else {
                            ToastUtils.showToast(context, R.string.login_system_error);
                        }
                    }
                    break;
                case 6:
                    if (getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
                        // Callers that passed from_net_list get result code 20.
                        getActivity().setResult(20);
                    }
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
                    if (getArguments() != null) {
                        if (getArguments().getBoolean("go_to_vip")) {
                            // Each follow-up jump is sent before the activity finishes.
                            BroadcastUtils.send(new Intent("action_go_to_vip"));
                        }
                        boolean goToKuQun = getArguments().getBoolean("go_to_kuqun", false);
                        int groupId = getArguments().getInt("groupid", 0);
                        // With the default groupid 0 no jump happens, even when go_to_kuqun is
                        // true.
                        if (goToKuQun && groupId > 0) {
                            //进入酷群
                            EventBus.getDefault().post(new KuqunJumpEvent(groupId, false));
                        }
                    }
                    // Logins started by the account broadcast skip the toast; the flag is reset so
                    // the next login shows it.
                    if (!mLoggedInViaBroadcast) {
                        ToastUtils.showToast(context, true, "登录成功");
                    } else {
                        mLoggedInViaBroadcast = false;
                    }
                    if(msg.arg1 == 3 && msg.arg2 == 2){
                        boolean fromFirst = mFromFirst;
                    }
                    getActivity().finish();
                    break;
            }
        }
    };

    private void initViews(View view) {
        // Wires the three buttons to onClick.
        final View titleBar = view.findViewById(R.id.common_title_bar);
        view.findViewById(R.id.btn_login).setOnClickListener(this);
        view.findViewById(R.id.btn_register).setOnClickListener(this);
        view.findViewById(R.id.common_title_bar_btn_back).setOnClickListener(this);
        // The title bar is fitted under the status bar.
        DisplayUtils.fitStatusBar(titleBar, getActivity());
    }

    private void applyQuickLoginType() {
        // The extra may be absent, in which case loginByPlatform receives null.
        final String from = getActivity().getIntent().getStringExtra("quick_login_from_web_type");
        mThirdLoginView.loginByPlatform(from);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // Each button first submits its click trace, then opens its screen.
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_LOGIN));
            openFirstLoginActivity();
        } else if (v.getId() == R.id.btn_register) {
            CommonServiceUtil2.submitEasyTrace(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_REGISTER));
            openRegisterActivity();
        } else if (v.getId() == R.id.common_title_bar_btn_back) {
            finish();
        }
    }

    private void openFirstLoginActivity() {
        // Writes FROM_FIRST into this fragment's own arguments bundle when it has one, otherwise
        // into a new bundle, and sends all of it as extras.
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean(KgUserFirstLoginActivity.FROM_FIRST, true);
        Intent intent = new Intent(this.getActivity(), KgUserFirstLoginActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void openRegisterActivity() {
        // Passes the source only when it is non-empty.
        Intent regIntent = new Intent(this.getActivity(), RegByMobileVerdifyActivity.class);
        if (!TextUtils.isEmpty(mSource)) {
            regIntent.putExtra("source", mSource);
        }
        this.startActivity(regIntent);
    }
}

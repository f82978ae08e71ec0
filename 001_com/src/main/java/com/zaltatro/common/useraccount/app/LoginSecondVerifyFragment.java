/*
 * Runs a second-step phone verification screen, used both for logging in from a new device and,
 * when from_type is 2, for confirming an unbind action. On activity creation it reads the
 * arguments, wires up the views, requests an SMS code on an io thread and registers a broadcast
 * receiver that finishes the host activity. Each login attempt uses a fresh LoginManager. Its
 * listener posts results as messages 3, 4 or 6 to a main-looper FragmentHandler, which re-enables
 * the inputs, turns error codes into toasts or popups, or opens the success screen. A one-second
 * Timer drives countdownHandler for the resend countdown, and onDestroy cancels the timer, clears
 * handler messages, unsubscribes Rx work and unregisters the receiver.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.entity.LoginExtraEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.utils.AccountReporter;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.LoginCheckHelper;
import com.zaltatro.common.useraccount.widget.AccountSelectDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.common.utils.stacktrace.MainThreadHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener, so a single onClick tells the login, cancel, resend and
 * unbind-link taps apart by view id.
 */
public class LoginSecondVerifyFragment extends CommonBaseAccountFragment implements View.OnClickListener {
    TextView tipsText;//新设备登录验证提示语
    KGInputEditText codeInput;//验证码输入框
    Button sendCodeButton;//发送验证码按钮
    Button loginButton;//登录按钮
    Button cancelButton;//取消按钮
    String mobileNumber;//手机号
    /**
     * Only the value 2 changes behaviour, through isFromUnbind. An absent argument gives 0 and the
     * normal login layout.
     */
    private int fromType;//来源，2：解绑验证
    private ImageView verifyImage;// 登录验证帮助图片
    private boolean isFromUnbind = false;// 是否解绑验证
    TextView securityTipsText;// 移除绑定之后需要展现的安全提示
    private TextView unbindLinkText;// 跳转解绑页面
    boolean isFromFirst;

    // 移除绑定相关
    TextView removeBindingText;// 已更换手机点击申请解绑
    /**
     * Holds a retry for the most recent login so that the confirm dialog raised by error 34373 can
     * run it again. The dialog's negative action sets it back to null.
     */
    private Runnable pendingAction = null;// 需要重试的操作动作（比如：登录）
    /**
     * Starts at 31 because each tick decrements before it displays, so the first visible value is
     * 30. When the count reaches 1 it is reset to this value.
     */
    private static int DEFAULT_COUNTDOWN = 31;
    int countdownSeconds = DEFAULT_COUNTDOWN;// 倒计时
    // 广播接收器 当检测到广播时该fragment所在的activity需要finish掉
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This action string must match the one added to the filter in registerFinishReceiver,
            // or the receiver never fires.
            if ("com.zaltatro.viper.action.finish_login".equals(intent.getAction())) {
                getActivity().finish();
            }
        }
    };
    Subscription pendingSubscription;// 重试任务
    /**
     * Built in initViews and handed to the AccountSelectDialog that verifyCode opens. Picking an
     * account starts a login bound to that account's user id.
     */
    private AccountSelectDialog.AccountSelectListener selectionCallback;
    //验证帮助类
    private LoginCheckHelper verifyHelper;
    //发送验证码任务
    Subscription verifySubscription;
    /** The session made for the latest code send (sendVerifyCode). */
    String verifySession;
    //倒计时TIMER
    Timer codeCountdownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.login_second_verify_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // readArguments must run before initViews, because the title, the tip text and the masked
        // number all depend on isFromUnbind and mobileNumber.
        super.onActivityCreated(savedInstanceState);
        //读取传递参数
        readArguments();
        // The code send that follows needs the views found here, since the countdown it starts
        // writes into sendCodeButton.
        initViews();
        // 发送验证码
        sendVerifyCode();
        // 注册广播
        registerFinishReceiver();
    }

    private void registerFinishReceiver() {
        IntentFilter filter = new IntentFilter();
        // The filter holds this single action, so the receiver sees nothing else.
        filter.addAction("com.zaltatro.viper.action.finish_login");
        BroadcastUtils.registerLocal(finishReceiver, filter);
    }

    /**
     * 读取传递参数
     */
    private void readArguments() {
        Bundle args = getArguments();
        // With no arguments every field keeps its default: mobileNumber stays null and fromType
        // stays 0, so the normal login path is used.
        if (args != null) {
            mobileNumber = args.getString("mobile", "");
            fromType = args.getInt("from_type", 0);
            isFromUnbind = fromType == 2;
            // from_first defaults to false when the key is absent.
            isFromFirst = args.getBoolean("from_first", false);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        //标题
        setTitleText(getPageTitle());

        // Every view that the click, handler and countdown code touches later is cached here, so
        // those paths depend on initViews having run.
        tipsText = (TextView) findView(ResourceIds.Id.login_second_verify_tips);
        securityTipsText = (TextView) findView(ResourceIds.Id.login_security_verify_tips);
        codeInput = (KGInputEditText) findView(ResourceIds.Id.login_second_verify_edittext);
        sendCodeButton = (Button) findView(ResourceIds.Id.login_second_verify_sendcode);
        loginButton = (Button) findView(ResourceIds.Id.login_second_verify_btnlogin);
        cancelButton = (Button) findView(ResourceIds.Id.login_second_verify_btncencel);
        removeBindingText = (TextView) findView(ResourceIds.Id.remove_binding);
        unbindLinkText = (TextView) findView(ResourceIds.Id.jump_to_unbind_mobiel);

        verifyImage = (ImageView) findView(ResourceIds.Id.login_second_verify_image);

        // Hidden in both modes. The unbind entry point is tipsText in normal mode and
        // unbindLinkText in unbind mode.
        removeBindingText.setVisibility(View.GONE);

        sendCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        //验证码输入框样式
        findView(ResourceIds.Id.login_second_verify_edittext_container).setBackgroundColor(
                SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX));

        // tipsText is clickable in normal mode, and onClick sends its id to the unbind page. The
        // unbind branch below removes this listener again.
        tipsText.setOnClickListener(this);
        loginButton.setOnClickListener(this);// 登录
        if (isFromUnbind) {//解绑验证
            // The number is masked through AccountCodec.encodeMobile before it is shown.
            String tips = "为保障您的酷狗账号安全\n" + "当前操作需验证您的手机号(" + AccountCodec.encodeMobile(mobileNumber) + ")";
            securityTipsText.setText(tips);// 安全提示

            verifyImage.setVisibility(View.GONE);// 隐藏验证帮助图片
            tipsText.setVisibility(View.GONE);// 隐藏之前的验证提示语
            securityTipsText.setVisibility(View.VISIBLE);
            unbindLinkText.setVisibility(View.VISIBLE);// 显示新的验证提示语

            // "申请解绑"高亮，点击跳转解绑页面
            SpannableString spannableString = new SpannableString("如果已更换手机，请点击申请解绑");
            ForegroundColorSpan span = new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
            // The span covers the last four characters, which form the link phrase. The string has
            // 15 characters, so the span is [11, 15). This only holds while the text ends with
            // that four-character phrase.
            spannableString.setSpan(span, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            unbindLinkText.setText(spannableString);
            unbindLinkText.setOnClickListener(this);
            // 普通的验证提示语不可点击
            tipsText.setOnClickListener(null);
        } else {// 普通验证
            // In normal mode the link phrase sits at the end of tipsText instead of in a separate
            // view.
            showUnbindTips();
            securityTipsText.setVisibility(View.GONE);// 普通登录验证隐藏移除绑定验证提示
            unbindLinkText.setVisibility(View.GONE);
        }
        // Hides the keyboard before finishing so the soft input does not outlive the page.
        getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
        codeInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String content) {
                // Clears the error icon and popup from an empty or wrong code as soon as the user
                // types. It acts only while the icon is showing, so normal typing does no extra
                // work.
                if (codeInput.isShowTipIcon()) {
                    codeInput.setShowTipIcon(false);
                    dismissPopup();// 隐藏提示文字
                }
            }
        });
        // 登录结果
        loginHandler = new FragmentHandler(Looper.getMainLooper(), this);
        // These callbacks touch no views directly. They only post to loginHandler or to a
        // main-looper handler, so all UI work runs on the main thread whatever thread LoginManager
        // reports on.
        loginCallback = new LoginManager.LoginListener() {
            @Override
            public void onLoginComplete(boolean isLoginSuccess, String userName, String password, String nickName, String token) {
            }

            @Override
            public void onLoginSuccess(UserData userData, int loginType) {
                // A result counts as success only with a non-zero user id, a non-empty login token
                // and a non-empty mobile. Anything less is handled like a network failure through
                // message 3.
                if (userData == null ||// 登录失败
                        userData.getUserId() == 0 ||// 未返回UserID
                        TextUtils.isEmpty(userData.getLoginToken()) ||// 未返回token
                        TextUtils.isEmpty(userData.getMobile()))// 未返回登录手机号
                {
                    // Removing any queued message 3 first collapses repeated failures into a
                    // single toast.
                    loginHandler.removeMessages(3);
                    loginHandler.sendEmptyMessage(3);
                } else {// 登录成功
                    // 登录成功埋点
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.LOGIN_SECOND_VERIFY_SUCCESS));
                    Message message = Message.obtain();
                    message.what = 6;
                    // The verify time travels in obj, and case 6 casts it back to String for
                    // LoginVerifySucceedActivity.
                    message.obj = userData.getVerifyTime();// 验证时间
                    loginHandler.sendMessage(message);
                }
            }

            @Override
            public void onFailure() {
                loginHandler.removeMessages(3);
                loginHandler.sendEmptyMessage(3);
            }

            // 登录失败
            @Override
            public void onLoginFailure(UserData userData) {
                // The code is stored in lastErrorCode before message 4 is sent, because the
                // handler reads the field rather than msg. A null userData gives "", which the
                // handler treats as a system error.
                String errorCode = userData == null ? "" : String.valueOf(userData.getErrorCode());
                lastErrorCode = errorCode;
                Message message = Message.obtain();
                message.what = 4;
                message.obj = userData;
                loginHandler.removeMessages(4);
                loginHandler.sendMessage(message);
                // Two codes raise a dialog as well as the message 4 handling. 34351 opens account
                // recovery and 34373 opens a confirm dialog that can retry. Both are posted to the
                // main looper.
                if ("34351".equals(errorCode)) {
                    new MainThreadHandler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showRecoverDialog();
                        }
                    });
                } else if ("34373".equals(errorCode)) {
                    new MainThreadHandler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showConfirmDialog();
                        }
                    });
                }
            }

            // 显示账号恢复弹框
            private void showRecoverDialog() {
                // accountActivity comes from the base class.
                RecoverAccountDialog recoverDialog = new RecoverAccountDialog(accountActivity);
                recoverDialog.setType("mobile");
                recoverDialog.show();
            }

            // 显示确认弹框，确认后重试登录
            private void showConfirmDialog() {
                ConfirmActionDialog confirmDialog = new ConfirmActionDialog(accountActivity);
                confirmDialog.setType("手机");
                // The positive action is whatever pendingAction holds when the dialog is built,
                // which is the retry for the login that just failed.
                confirmDialog.setPositiveAction(pendingAction);
                confirmDialog.setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        // Declining drops the retry, so a later confirm dialog would get a null
                        // action until another login sets it.
                        clearPendingAction();
                    }
                });
                confirmDialog.show();
            }

            private void clearPendingAction() {
                pendingAction = null;
            }
        };
        // 页面埋点
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.LOGIN_SECOND_VERIFY_SHOW));
        selectionCallback = new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(AccountEntity account) {
                // Goes through startLogin so that the chosen user id is sent with the code already
                // typed.
                startLogin(account.getUserId());// 选择某个账号登录
            }

            @Override
            public void onBackClicked() {
            }
        };
    }

    /**
     * The unbind flow uses a security-check title and the normal flow uses a new-device title.
     */
    private String getPageTitle() {
        if (isFromUnbind) {
            return "酷狗安全认证";
        } else {
            return "新设备登录验证";
        }
    }

    private void showUnbindTips() {
        String maskMobile = AccountCodec.encodeMobile(mobileNumber);
        // The text is built so that its last four characters are the link phrase, which the span
        // below relies on.
        String tips = "为保障您的酷狗账号安全，当前设备需要验证您的手机号(".concat(maskMobile).concat(")，验证后下次无需验证。").concat("如已更换手机，请点击申请解绑");
        SpannableString spannableString = new SpannableString(tips);
        // 高亮末尾的"申请解绑"
        ForegroundColorSpan span = new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        // This uses the same last-four-characters rule as the unbind branch, so the highlight
        // moves with the length of the masked number.
        spannableString.setSpan(span, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);
    }

    /**
     * 启动登录任务
     *
     * @param userID ID
     */
    private void startLogin(String userID) {
        // Both guards return before disableInputs, so the inputs stay usable when the activity is
        // gone or the code is empty.
        if (!DisplayUtils.isActivityAlive(getActivity())) {
            return;
        }
        if (!checkCodeNotEmpty()) {
            return;
        }
        disableInputs();// 不可输入状态
        final LoginManager loginManager = new LoginManager();
        LoginExtraEntity extraEntity = new LoginExtraEntity();
        // Unlike the login button path, this attaches a LoginExtraEntity with the chosen user id,
        // so a phone bound to several accounts logs into the one that was picked.
        extraEntity.setUserId(userID);
        loginManager.extraEntity = extraEntity;
        loginManager.setListener(loginCallback);
        // The retry reuses this same manager, so it keeps the extra entity with the chosen user
        // id.
        pendingAction = new Runnable() {
            @Override
            public void run() {
                retryLogin(loginManager);// 重试任务
            }
        };
        // The outcome arrives in loginCallback and is routed through loginHandler.
        loginManager.loginByCredentials(mobileNumber, codeInput.getText(), getHostContext());
    }

    /**
     * 重试登录
     *
     * @param loginManager loginManager
     */
    private void retryLogin(final LoginManager loginManager) {
        // The same call as the first attempt, but with setSupportCalm(true) set on the reused
        // manager.
        disableInputs();
        loginManager.setSupportCalm(true);
        loginManager.loginByCredentials(mobileNumber, codeInput.getText(), getHostContext());
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        // Unsubscribing the earlier send means only the latest request reaches the subscriber and
        // dismisses the dialog.
        showProgressDialog();
        if (verifySubscription != null) {
            verifySubscription.unsubscribe();
        }
        // A single null item starts the chain. The network call runs on io, and only the result
        // code is passed on to the main thread.
        verifySubscription = rx.Observable.just((Object) null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object o) {
                // A new session is created for every send, so verifySession always belongs to the
                // latest request.
                verifySession = AccountUtils.createVerifySession();
                Account result = new MobileCodeApi().sendCode(mobileNumber, 5);
                // Status 1 means the code was sent. Status 0 with error 101 passes the outer test
                // but not the inner one, so it falls through and returns 101. For example, status
                // 0 and error 101 yields 101, and the subscriber shows Account.getErrorMessage for
                // 101.
                if (result != null && (result.getStatus() == 1 || result.getStatus() == 0 && result.getErrorCode() == 101)) {
                    if (result.getStatus() == 1) {
                        // Starts the timer from the io thread. The timer only posts to
                        // countdownHandler, which updates the button.
                        startCodeCountdown();//开始倒计时
                        showToast(getString(ResourceIds.StringRes2.kg_userinfo_bind_mobile_common_tip_mobile_code_sent));
                        // null means success, and the subscriber then only dismisses the progress
                        // dialog.
                        return null;
                    }
                }
                // A null response becomes Integer.MIN_VALUE, so the subscriber still gets a
                // non-null code and shows a message for it.
                return result != null ? result.getErrorCode() : Integer.MIN_VALUE;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                Integer code = (Integer) o;
                dismissProgressDialog2();
                // Any non-null code is shown as a toast through Account.getErrorMessage.
                if (code != null) showToast(Account.getErrorMessage(getActivity(), code.intValue()));
            }
        });
    }

    /**
     * 验证验证码
     */
    public void verifyCode() {
        // Reached from handler case 4 on error 34175. It checks the mobile number and the typed
        // code with LoginCheckHelper and replaces any previous helper.
        verifyHelper = new LoginCheckHelper();
        verifyHelper.checkAccount(mobileNumber, codeInput.getText(), new LoginCheckHelper.LoginCheckCallback() {
            @Override
            public void onResult(AccountCheckResult result) {
                if (result != null && result.isSuccess()) {
                    // A successful check with a non-empty account list opens the account picker. A
                    // success with an empty or null list shows a system-error toast.
                    if (result.accounts != null && !result.accounts.isEmpty()) {
                        ArrayList<AccountEntity> accounts = result.accounts;//手机号码绑定的账号列表
                        new AccountSelectDialog(getActivity(), accounts, selectionCallback, 1).show();//弹出帐号选择框
                    } else {
                        showToast("系统错误，请稍后重试");
                    }
                } else {
                    // A failed check marks the input and shows the error popup offset by the send
                    // button's width, the same way checkCodeNotEmpty does.
                    codeInput.setShowTipIcon(true);
                    String errorMsg = appContext.getString(ResourceIds.StringRes2.v8_kg_verdify_code_error_1);
                    showPopupTextWithMargin(codeInput, errorMsg, sendCodeButton.getWidth());
                }

            }

            @Override
            public void onError(Throwable e) {
                showToast("系统错误，请稍后重试");
            }
        });

    }

    private boolean checkCodeNotEmpty() {
        // An empty code stores its message in errorMessage2 and shows the popup with the send
        // button's width as margin, so the popup clears the button.
        if (TextUtils.isEmpty(codeInput.getText())) {
            codeInput.setShowTipIcon(true);
            errorMessage2 = "验证码不能为空";
            showPopupTextWithMargin(codeInput, errorMessage2, sendCodeButton.getWidth());
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.Id.login_second_verify_btnlogin) {//登录
            // 登录点击埋点
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.LOGIN_SECOND_VERIFY_LOGIN_CLICK));
            // The click is tracked before this check, so taps are counted even when the login does
            // not start.
            if (!DisplayUtils.isActivityAlive(getActivity())) {
                return;
            }
            if (!checkCodeNotEmpty()) {
                return;
            }
            disableInputs();// 设置不可输入状态
            // A fresh manager is created without an extra entity. On error 34175 the handler calls
            // verifyCode, and its account picker can lead to startLogin with an explicit user id.
            final LoginManager loginManager = new LoginManager();
            loginManager.setListener(loginCallback);
            // The retry reuses this manager through loginAfterVerify.
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    loginAfterVerify(loginManager);
                }
            };
            loginManager.loginByCredentials(mobileNumber, codeInput.getText(), getHostContext());

        } else if (id == ResourceIds.Id.login_second_verify_btncencel) {//取消
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.LOGIN_SECOND_VERIFY_CANCEL_CLICK));
            hideSoftInput();
            finish();

        } else if (id == ResourceIds.Id.login_second_verify_sendcode) {//发送验证码
            // Resending restarts sendVerifyCode, which cancels any send still in flight.
            if (!DisplayUtils.isActivityAlive(getActivity())) {
                return;
            }
            sendVerifyCode();

        } else if (id == ResourceIds.Id.login_second_verify_tips || id == ResourceIds.Id.jump_to_unbind_mobiel) { // 跳转解绑页面
            // The unbind page is opened by reflection through a static method that takes an
            // Activity and returns a boolean. The page finishes only when that method returns
            // true, and any exception is printed while the page stays open.
            try {
                hideInput();
                Class<?> aClass = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                Object invoke = aClass.getMethod("startRemoveBindingActivity", Activity.class).invoke(null, getActivity());
                if ((boolean) invoke) {
                    this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the text of the last popup shown for the code input.
     */
    String errorMessage2;
    /**
     * Written by onLoginFailure and read by handler case 4.
     */
    String lastErrorCode;

    /**
     * Created in initViews on the main looper, so every handler branch runs on the UI thread.
     */
    Handler loginHandler;//登录结果处理HANDLE
    LoginManager.LoginListener loginCallback;//登录回调

    // 验证之后重试登录
    private void loginAfterVerify(final LoginManager loginManager) {
        // Runs the same call as retryLogin on the manager from the original button click.
        disableInputs();
        loginManager.setSupportCalm(true);
        loginManager.loginByCredentials(mobileNumber, codeInput.getText(), getHostContext());
    }

    /**
     * Restores the normal login label that disableInputs replaced. Handler cases 3 and 4 call it
     * after a failure.
     */
    private void enableInputs() {
        codeInput.setEnabled(true);
        sendCodeButton.setEnabled(true);
        loginButton.setEnabled(true);
        cancelButton.setEnabled(true);
        loginButton.setText("登录");
    }

    /**
     * Locks every control and changes the button label while a login is in flight.
     */
    private void disableInputs() {
        codeInput.setEnabled(false);
        sendCodeButton.setEnabled(false);
        loginButton.setEnabled(false);
        cancelButton.setEnabled(false);
        loginButton.setText("登录中……");
    }

    /**
     * 登录结果处理HANDLE
     */
    public static class FragmentHandler extends Handler
    {
        /**
         * The weak reference lets the fragment be collected while messages are still queued, and
         * handleMessage then does nothing.
         */
        WeakReference<LoginSecondVerifyFragment> fragmentRef;

        public FragmentHandler(Looper looper, LoginSecondVerifyFragment reference)
        {
            super(looper);
            fragmentRef = new WeakReference<LoginSecondVerifyFragment>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            LoginSecondVerifyFragment fragment = fragmentRef.get();
            switch (msg.what) {

                // Message 3 covers network failures and incomplete success data. It shows a toast
                // and unlocks the inputs.
                case 3:
                    ToastUtils.showToast(fragment.getHostContext(), "网络异常，请稍后重试");
                    fragment.enableInputs();
                    break;

                case 4:
                    //错误码
                    fragment.enableInputs();
                    // obj may be null or of another type, and the token then stays null for the
                    // report.
                    UserData userData = (msg.obj instanceof UserData) ? (UserData) msg.obj : null;
                    String token = userData == null ? null : userData.getToken();
                    // An empty code, which comes from a null userData, stops after a system-error
                    // toast and is not reported.
                    if (fragment.lastErrorCode == null || "".equals(fragment.lastErrorCode)) {
                        fragment.showToast("系统错误，请稍后重试");
                        return;
                    }

                    // Every non-empty code is reported with the token before the branches choose
                    // what the user sees.
                    AccountReporter.report(fragment.lastErrorCode, token);

                    if (fragment.lastErrorCode.equals("10404") || fragment.lastErrorCode.equals("30704") || fragment.lastErrorCode.equals("30705")) {
                        fragment.showToast("网络环境不佳，请稍后再试");
                    } else if (fragment.lastErrorCode.equals("20001") || fragment.lastErrorCode.equals("20008") || fragment.lastErrorCode.equals("20010")) {
                        fragment.showToast("系统错误，请稍后重试");
                    } else if (fragment.lastErrorCode.equals("20006")) {
                        fragment.showToast("接口验证失败，请检查");
                    } else if (fragment.lastErrorCode.equals("20014")) {
                        fragment.showToast("当前网络环境登录次数过多，请更换网络环境后重试");
                    } else if (fragment.lastErrorCode.equals("20020")) {//验证码失效
                        if (fragment.codeInput != null) {
                            fragment.codeInput.setText("");
                        }
                        fragment.codeInput.setShowTipIcon(true);
                        fragment.errorMessage2 = "验证码失效";
                        fragment.showPopupTextWithMargin(fragment.codeInput, fragment.errorMessage2, fragment.sendCodeButton.getWidth());
                    } else if (fragment.lastErrorCode.equals("20021")) {//验证码错误
                        if (fragment.codeInput != null) {
                            fragment.codeInput.setText("");
                        }
                        fragment.codeInput.setShowTipIcon(true);
                        fragment.errorMessage2 = "验证码错误";
                        fragment.showPopupTextWithMargin(fragment.codeInput, fragment.errorMessage2, fragment.sendCodeButton.getWidth());
                    } else if (fragment.lastErrorCode.equals("30704") || fragment.lastErrorCode.equals("30705")) {
                        fragment.showToast("网络环境不佳，请稍后再试");
                    } else if (fragment.lastErrorCode.equals("30706")) {
                        fragment.showToast("登录失败次数太多，请明天重试");
                    } else if (fragment.lastErrorCode.equals("30707")) {
                        fragment.showToast("第三方账号服务问题，请稍后重试");
                    } else if (fragment.lastErrorCode.equals("30715")) {
                        fragment.showToast("当前网络环境注册次数过多，请更换网络环境后重试");
                    } else if (fragment.lastErrorCode.equals("34175")) {
                        fragment.verifyCode();//验证用戶输入的验证码
                    } else {
                        fragment.showToast("系统错误，请稍后重试");
                    }

                    break;
                case 6:
                    // Does nothing if the fragment is already detached.
                    if (fragment.getActivity() == null) {
                        break;
                    }
                    // The normal flow opens the success screen with the verify time and the
                    // original arguments. Both flows then finish the host activity.
                    if (!fragment.isFromUnbind) {//不是来自于解绑的验证
                        Intent intent = new Intent(fragment.getHostContext(), LoginVerifySucceedActivity.class);
                        intent.putExtra("verifySuccedTime", (String) msg.obj);//验证的时间
                        intent.putExtras(fragment.getArguments());
                        fragment.getActivity().startActivity(intent);
                    }
                    fragment.getActivity().finish();

                    break;
            }
        }
    }

    private void startCodeCountdown() {
        // A new Timer is created on each successful send.
        codeCountdownTimer = new Timer();
        codeCountdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first tick runs at once and then once every second. Dropping an undelivered
                // tick first keeps ticks from piling up if the main thread is slow.
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * 验证码按钮倒计时
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: starting at 31, the first tick shows 30 and the thirtieth shows 1. The
            // thirty-first tick sees 1, resets the count to 31, restores the resend button and
            // cancels the timer.
            if (countdownSeconds > 1) {//倒计时
                countdownSeconds--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                SpannableString ss = new SpannableString(countdownSeconds + "秒");
                ForegroundColorSpan span = new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                // The colour span covers only the digits. For "30秒" it covers [0, 2).
                ss.setSpan(span, 0, String.valueOf(countdownSeconds).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(ss);
            } else if (countdownSeconds == 1) {//时间到了
                countdownSeconds = DEFAULT_COUNTDOWN;
                sendCodeButton.setText("重新发送");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                // Cancels the timer belonging to the latest send.
                codeCountdownTimer.cancel();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Stops the timer before clearing the handler, so no new tick is posted after the queue
        // has been emptied.
        super.onDestroy();
        if (codeCountdownTimer != null) {
            codeCountdownTimer.cancel();
        }
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (pendingSubscription != null) {//重试任务
            pendingSubscription.unsubscribe();
        }
        if (verifySubscription != null) {//验证
            verifySubscription.unsubscribe();
        }
        if (finishReceiver != null) {//注销广播
            // Unregisters the receiver that registerFinishReceiver added in onActivityCreated.
            BroadcastUtils.unregisterReceiver(finishReceiver);
        }
        // Hides the keyboard as the page goes away.
        hideInput();
    }

}

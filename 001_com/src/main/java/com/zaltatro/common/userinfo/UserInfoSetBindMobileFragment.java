/*
 * Drives a screen where the user enters an 11-character mobile number and a verification code,
 * requests the code, and then either binds the number to the current account or, when opened from
 * a login flow, logs in with stored credentials together with that number and code. Work is spread
 * across three handlers that share the fragment's fields: ActionHandler runs the code request on
 * the work looper, CountdownHandler is ticked by a Timer to drive the resend button, and
 * MessageHandler turns every network outcome into UI changes by its what code. The bind path is an
 * Rx chain that alternates between the main and io schedulers and reports back through
 * MessageHandler. The intent's is_from extra, read before the views are set up, chooses the title,
 * tip text, skip button and which submit path runs.
 */
package com.zaltatro.common.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.event.EmptyEvent2;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountError;
import com.zaltatro.common.useraccount.entity.MobileAccount;
import com.zaltatro.common.useraccount.entity.MobileRegisterResult;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserVerifyResult;
import com.zaltatro.common.useraccount.login.CheckMobileCodeProtocol;
import com.zaltatro.common.useraccount.login.CheckMobileResult;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.MobileChecker;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.UpdateMobileRequest;
import com.zaltatro.common.useraccount.utils.AccountMessageUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.fanxing.event.FxBindMobileSuccessEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.events.EventBusKeys;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handlers, listeners and dialogs all reach back into this fragment's private fields, so the view
 * fields below must be set in onActivityCreated before any of them can fire.
 */
public class UserInfoSetBindMobileFragment extends CommonBaseAccountFragment
{
    private static final String EXTRA_FROM_LOGIN = "from_login";
    private static final String EXTRA_FROM_KUQUN = "from_create_kuqun";
    private static final String EXTRA_SHOW_BIND_INTRO = "show_bind_mobile_intro";
    private static final String EXTRA_FROM_ACCOUNT = "is_from_unsafe_account";
    private static final String EXTRA_FROM_DIALOG = "is_from_unsafe_account_dialog";
    /**
     * Number field; valid input is exactly 11 characters that pass isDigitsOnly, the same test
     * used in four places below.
     */
    private KGInputEditText mobileEdit;
    private KGInputEditText codeEdit;
    private TextView resendCodeView;
    /**
     * Submit button; its text is replaced only for the unsafe-account sources in
     * updateTipsForSource.
     */
    private SkinButtonCornerView nextButton;
    private Button skipButton;
    /**
     * The dialog currently shown for a number that is already registered; message 6 dismisses any
     * open one before replacing it.
     */
    private MobileRegisteredDialog bindDialog;
    /**
     * Raw is_from extra; the boolean from-flags below are all derived from it, so at most one of
     * them can be true.
     */
    private String fromSource;
    private String loginUsername;
    /**
     * Only filled when fromLogin is true; passed to loginWithAccount on submit.
     */
    private String loginPassword;
    private boolean fromLogin;
    private boolean fromUnsafeAccount;
    private boolean fromUnsafeAccountDialog;
    private boolean fromThirdLogin;
    private boolean fromFxLiveRoom;
    private boolean showBindIntro;
    private LinearLayout tipsLayout;
    private LinearLayout setMobileLayout;
    private LinearLayout bindIntroLayout;
    // Seconds left before the verification code can be requested again
    private int countdownSeconds = 31;
    /**
     * Pixel margin added to the resend view's width to offset popups on the code field, read once
     * at setup.
     */
    private int btnMargin;
    /**
     * Last message shown for the number field; reused when the field regains focus with its tip
     * icon on.
     */
    private String tipMessage;
    /**
     * Last message shown for the code field; reused on refocus and overwritten by each validation
     * or server error.
     */
    private String errorMessage3;
    /**
     * Null when no countdown is running; startCodeCountdown creates a new one and cancelCountdown
     * nulls it.
     */
    private Timer codeCountdownTimer;
    /**
     * Runs network requests off the main thread on the work looper; what 1 requests a code, what 2
     * submits the bind.
     */
    private ActionHandler actionHandler;
    /**
     * Created on the thread that runs onActivityCreated, so all result handling lands on the main
     * thread.
     */
    private MessageHandler messageHandler5;
    private CountdownHandler countdownHandler;
    /**
     * Bind chain in flight; replaced on each submit and unsubscribed in onDestroy so late results
     * are dropped.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(ResourceIds.Layout2.kg_userinfo_setbind_mobile_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        // Back hides the keyboard before finishing so it does not stay open over the previous
        // screen.
        getBackButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideInput();
                finish();
            }
        });
        getBackButton().setImageResource(ResourceIds.DrawableRes2.comm_titlebar_close_selector);
        // Must run before updateTipsForSource and before any submit, because both branch on the
        // flags it sets.
        readIntentExtras();
        // Handlers are built before the views are wired so listeners never see a null handler.
        actionHandler = new ActionHandler(getWorkLooper(), this);
        messageHandler5 = new MessageHandler(this);
        countdownHandler = new CountdownHandler(this);
        tipsLayout = (LinearLayout) findView(ResourceIds.Id.ll_tips);
        setMobileLayout = (LinearLayout) findView(ResourceIds.Id.ll_set_mobile);
        bindIntroLayout = (LinearLayout) findView(ResourceIds.Id.ll_bind_mobile_intro);
        // Passing setMobileLayout shows the input form and hides the intro; updateTipsForSource
        // may switch back to the intro.
        bindCopyrightClicks(setMobileLayout);
        setTitleText(getString(ResourceIds.StringRes2.kg_userinfo_bind_mobile_bind_title_bind));
        mobileEdit = (KGInputEditText) findView(ResourceIds.Id.kg_set_mobile);
        codeEdit = (KGInputEditText) findView(ResourceIds.Id.kg_code_edt);
        resendCodeView = (TextView) findView(ResourceIds.Id.kg_code_again);
        nextButton = (SkinButtonCornerView) findView(ResourceIds.Id.kg_next);
        skipButton = (Button) findView(ResourceIds.Id.btn_skip);
        TextView otherBindAccountTv = (TextView) findView(ResourceIds.Id.kg_phone_bind_others);
        otherBindAccountTv.setVisibility(View.GONE);
        // Input type 2 is the numeric class from Android's InputType, so both fields open a number
        // keyboard.
        mobileEdit.getEditText().setInputType(2);
        codeEdit.getEditText().setInputType(2);
        // The wrapper layouts are made unfocusable so focus stays on the inner edit texts, which
        // the focus listeners watch.
        mobileEdit.getLinearLayout().setFocusable(false);
        mobileEdit.getLinearLayout().setFocusableInTouchMode(false);
        codeEdit.getLinearLayout().setFocusable(false);
        codeEdit.getLinearLayout().setFocusableInTouchMode(false);
        // Field id 1 means the number field and 2 the code field in both the focus and text-change
        // callbacks.
        FocusChangeListener mobileFocusChangeListener = new FocusChangeListener(this, 1);
        FocusChangeListener codeFocusChangeListener = new FocusChangeListener(this, 2);
        TextChangeListener mobileTextChangeListener = new TextChangeListener(this, 1);
        TextChangeListener codeTextChangeListener = new TextChangeListener(this, 2);
        mobileEdit.setOnFocusChangedListener(mobileFocusChangeListener);
        codeEdit.setOnFocusChangedListener(codeFocusChangeListener);
        mobileEdit.setOnTextChanged(mobileTextChangeListener);
        codeEdit.setOnTextChanged(codeTextChangeListener);
        // One click listener serves all five clickable views and dispatches by view id.
        ClickListener clickListener = new ClickListener(this);
        resendCodeView.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);
        otherBindAccountTv.setOnClickListener(clickListener);
        bindIntroLayout.findViewById(ResourceIds.Id.btn_bind_mobile).setOnClickListener(clickListener);
        updateTipsForSource(fromSource);
        // Registers this instance with the event bus keyed by class name; onAttach does the same
        // with the activity's class loader.
        EventBusKeys.register(getAppContext().getClassLoader(), getClass().getName(), this);
        resendCodeView.setBackgroundDrawable(createButtonBackground());
        // Read after the views are wired; popups shown before this line would use a margin of 0.
        btnMargin = getAppContext().getResources().getDimensionPixelOffset(ResourceIds.DimenIds.send_mobile_code_btn_margin);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the Timer first so it cannot post new countdown ticks after the handlers are
        // cleared.
        cancelCountdown();
        EventBus.getDefault().unregister(this);
        if (actionHandler != null)
        {
            // Clearing every handler queue stops queued messages from touching views after the
            // fragment is gone.
            actionHandler.removeCallbacksAndMessages(null);
        }
        if (messageHandler5 != null)
        {
            messageHandler5.removeCallbacksAndMessages(null);
        }
        if (countdownHandler != null)
        {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        if (subscription != null)
        {
            // Unsubscribing stops later Rx stages from running, so no result message is posted
            // after destroy.
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * Builds the resend view's outline: a transparent rectangle with 2dp corners and a 1dp stroke
     * in the skin's line color.
     */
    private Drawable createButtonBackground()
    {
        GradientDrawable bgDrawable = new GradientDrawable();
        int buttonStrokeWidth = DisplayUtils.dipToPx(getAppContext(), 1.0f);
        // Shape 0 is GradientDrawable.RECTANGLE, which the corner radius below rounds.
        bgDrawable.setShape(0);
        float buttonRadius = DeviceUtils.dpToPx(getAppContext(), 2.0f);
        bgDrawable.setCornerRadius(buttonRadius);
        // Color 0 is fully transparent, so only the stroke is drawn.
        bgDrawable.setColor(0);
        bgDrawable.setStroke(buttonStrokeWidth, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        return bgDrawable;
    }

    /**
     * A null intent leaves fromSource null and every flag false, which later selects the default
     * bind tip and the bind path.
     */
    private void readIntentExtras()
    {
        Intent incomingIntent = getActivity().getIntent();
        if (incomingIntent == null)
        {
            return;
        }
        fromSource = incomingIntent.getStringExtra("is_from");
        // The four checks compare against the same string, so only one can match.
        fromLogin = EXTRA_FROM_LOGIN.equals(fromSource);
        fromThirdLogin = "is_from_third_login".equals(fromSource);
        fromUnsafeAccount = EXTRA_FROM_ACCOUNT.equals(fromSource);
        fromUnsafeAccountDialog = EXTRA_FROM_DIALOG.equals(fromSource);
        fromFxLiveRoom = incomingIntent.getBooleanExtra("is_from_fx_liveroom", false);
        showBindIntro = incomingIntent.getBooleanExtra(EXTRA_SHOW_BIND_INTRO, false);
        // Credentials are only read for the login source, since only that path calls
        // loginWithAccount.
        if (fromLogin)
        {
            loginUsername = incomingIntent.getStringExtra("login_username");
            loginPassword = incomingIntent.getStringExtra("login_pwd");
            DebugLog.e("bind-mobile-log", "userName:" + loginUsername);
        }
    }

    /**
     * On focus gain the saved tip is shown again; on any focus change a non-empty but invalid
     * number turns the tip icon on and shows a fixed message.
     */
    private void onFieldFocusChanged(boolean hasFocus, int fieldId)
    {
        if (fieldId == 1)
        {
            // Re-shows the message from the last failed check when the user returns to a field
            // still marked invalid.
            if (hasFocus && mobileEdit.isShowTipIcon())
            {
                showPopupText(mobileEdit, tipMessage);
            }
            if (!TextUtils.isEmpty(mobileEdit.getText()))
            {
                // Example: twelve digits fail the length test and go to the else branch; eleven
                // digits skip the popup.
                if (mobileEdit.getText().length() == 11 && isDigitsOnly(mobileEdit.getText()))
                {
                    if (!mobileEdit.isShowTipIcon())
                    {
                        mobileEdit.setShowTipIcon(false);
                    }
                }
                else
                {
                    mobileEdit.setShowTipIcon(true);
                    tipMessage = "\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7";
                    showPopupText(mobileEdit, tipMessage);
                }
            }
        }
        else if (fieldId == 2 && hasFocus && codeEdit.isShowTipIcon())
        {
            // The popup is offset by the resend view width plus btnMargin, the same offset used
            // wherever code-field popups are shown.
            showPopupTextWithMargin(codeEdit, errorMessage3, resendCodeView.getWidth() + btnMargin);
        }
    }

    /**
     * Clears a field's error state as soon as its content becomes valid, without waiting for a
     * submit.
     */
    private void onFieldTextChanged(String text, int fieldId)
    {
        if (fieldId == 1)
        {
            // The tip is only cleared when it is currently shown, so typing in a valid field does
            // not dismiss unrelated popups.
            if (!TextUtils.isEmpty(text) && mobileEdit.isShowTipIcon() && text.length() == 11 && isDigitsOnly(text))
            {
                mobileEdit.setShowTipIcon(false);
                dismissPopup();
            }
        }
        else if (fieldId == 2)
        {
            // The code field only needs to pass isDigitsOnly; there is no length test for the
            // code.
            if (!TextUtils.isEmpty(text) && codeEdit.isShowTipIcon() && isDigitsOnly(codeEdit.getText()))
            {
                codeEdit.setShowTipIcon(false);
                dismissPopup();
            }
        }
    }

    /**
     * Used from requestVerifyCode, which runs on the work looper and so cannot touch the dialog
     * directly.
     */
    private void dismissProgressDialogOnUiThread()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    UserInfoSetBindMobileFragment.this.dismissProgressDialog2();
                }
            });
        }
    }

    /**
     * Runs on the work looper via ActionHandler what 1, so sendCode blocks that thread and UI
     * changes are posted back.
     */
    private void requestVerifyCode()
    {
        String phoneNum = mobileEdit.getText();
        // Request type 2 is the same value passed to CheckMobileCodeProtocol when the code is
        // checked.
        Account info = new MobileCodeApi().sendCode(phoneNum, 2);
        // The progress dialog from resendCode is dismissed before any result branch runs.
        dismissProgressDialogOnUiThread();
        // Status 1, or status 0 with error code 101, counts as not failed; only status 1 starts
        // the countdown and shows the sent toast.
        if (info != null && (info.getStatus() == 1 || (info.getStatus() == 0 && info.getErrorCode() == 101)))
        {
            if (info.getStatus() == 1)
            {
                // Starts a fresh Timer; its ticks go through CountdownHandler, so the resend
                // button is updated on the main thread.
                startCodeCountdown();
                showToast("\u6211\u4eec\u5df2\u5411\u624b\u673a\u53f7\u7801" + mobileEdit.getText() + " \u53d1\u9001\u4e86\u4e00\u6761\u9a8c\u8bc1\u77ed\u4fe1");
                // Moves focus to the code field so the user can type the code right away; the
                // request is posted to the UI thread.
                if (!codeEdit.hasFocus())
                {
                    getActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            codeEdit.getEditText().requestFocus();
                        }
                    });
                }
            }
        }
        else
        {
            // A null response maps to Integer.MIN_VALUE so message 4 still gets a code to look up.
            int errorCode = info != null ? info.getErrorCode() : Integer.MIN_VALUE;
            // Message 2 resets the resend button and message 4 shows the error text; both run on
            // the main thread in that order.
            messageHandler5.sendEmptyMessage(2);
            Message message = messageHandler5.obtainMessage(4, Integer.valueOf(errorCode));
            message.sendToTarget();
        }
    }

    /**
     * Shows only the given view: setMobileLayout shows the form, bindIntroLayout shows the intro,
     * and any other view hides both.
     */
    private void bindCopyrightClicks(View v)
    {
        boolean isIntroView = false;
        if (v == bindIntroLayout)
        {
            isIntroView = true;
        }
        ViewUtils.setVisible(setMobileLayout, v == setMobileLayout);
        ViewUtils.setVisible(bindIntroLayout, isIntroView);
        if (isIntroView)
        {
            // Records a trace event each time the intro becomes visible.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getAppContext(), EasyTraceIds.BIND_MOBILE_INTRO_SHOW));
        }
    }

    /**
     * Logs in with the stored credentials. The entered mobile and code are handed over through
     * loginMgr.mobileInfo, with enabled set to false.
     */
    private void loginWithAccount(String userName, String userPwd, Context context)
    {
        showProgressDialog();
        LoginManager loginMgr = new LoginManager();
        loginMgr.setListener(new LoginManager.LoginListener()
        {
            @Override
            public void onLoginSuccess(UserData userData, int loginType)
            {
                // Success counts only with a non-zero user id, a non-empty token and a non-empty
                // nickname; anything less is treated like a network failure (message 9).
                if (userData != null && userData.getUserId() != 0L && !TextUtils.isEmpty(userData.getToken()) && !TextUtils.isEmpty(userData.getNickName()))
                {
                    Intent intent = new Intent();
                    intent.putExtra("arg_mobile", mobileEdit.getText());
                    intent.putExtra("from_login", true);
                    // The user data travels to BindMobileSucceedActivity through message 1 as a
                    // Parcelable extra.
                    intent.putExtra("arg_userdata", (android.os.Parcelable) userData);
                    Message successMsg = messageHandler5.obtainMessage(1, intent);
                    successMsg.sendToTarget();
                }
                else
                {
                    // Removing a pending 9 first leaves at most one network-error toast in the
                    // queue.
                    messageHandler5.removeMessages(9);
                    messageHandler5.sendEmptyMessage(9);
                }
            }

            @Override
            public void onLoginFailure(UserData userData)
            {
                // Built in the callback because the 30733 case makes an extra network check of the
                // number before the message is posted.
                Pair<MobileRegisterResult, UserData> result = buildBindResult(userData);
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 8;
                // Replaces any queued login-failure message so only the latest outcome is shown.
                messageHandler5.removeMessages(8);
                messageHandler5.sendMessage(msg);
            }

            @Override
            public void onFailure()
            {
                messageHandler5.removeMessages(9);
                Message errMsg = messageHandler5.obtainMessage(9);
                errMsg.sendToTarget();
            }

            @Override
            public void onLoginComplete(boolean bindMobile, String publicKey, String qq, String sina, String sinaNickname)
            {
            }
        });
        MobileAccount account = new MobileAccount();
        account.enabled = false;
        account.mobile = mobileEdit.getText();
        account.code = codeEdit.getText();
        loginMgr.mobileInfo = account;
        // The first argument is false and the type is 1; the empty string sits where a second
        // identifier would go.
        loginMgr.loginWithType(false, 1, userName, "", userPwd, getActivity());
    }

    /**
     * Only event code 101 finishes the screen here; onEventMainThread below finishes the activity
     * for any BindEvent.
     */
    public void onEvent(BindEvent event)
    {
        if (101 == event.getEventCode())
        {
            finish();
        }
    }

    /**
     * first is filled only for result code 30733, by asking MobileChecker about the entered
     * number; in every other case it is null and message 8 skips the registered-account dialog.
     */
    private Pair<MobileRegisterResult, UserData> buildBindResult(UserData userData)
    {
        MobileRegisterResult checkInfo = null;
        if (30733 == userData.getResultCode())
        {
            MobileChecker checker = new MobileChecker();
            checkInfo = checker.checkMobile(mobileEdit.getText());
        }
        return Pair.create(checkInfo, userData);
    }

    /**
     * Bind path: show progress, check the code on io, decide on main, update the number on io,
     * then dismiss progress on main.
     */
    private void submitBindMobile()
    {
        if (subscription != null)
        {
            // Cancels an earlier chain so two submits cannot both post results.
            subscription.unsubscribe();
        }
        // Inputs are captured up front, so edits made while the chain runs do not change what is
        // sent.
        final String mobileNumber = mobileEdit.getText();
        final String verifyCode = codeEdit.getText();
        subscription = Observable.just((Object) null).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Object>()
        {
            @Override
            public Object call(Object o)
            {
                // Runs on the main thread because it is placed after observeOn(mainThread), before
                // the switch to io.
                showProgressDialog();
                return null;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Object, Pair<Integer, UserVerifyResult>>()
        {
            @Override
            public Pair<Integer, UserVerifyResult> call(Object o)
            {
                Integer errCode = null;
                CheckMobileCodeProtocol check = new CheckMobileCodeProtocol();
                CheckMobileResult checkRes = check.requestCheckMobile(mobileNumber, verifyCode, 2);
                // Any missing result or status other than 1 sets errCode; a null errCode in the
                // pair means the code was accepted.
                if (checkRes == null || checkRes.status != 1)
                {
                    errCode = Integer.MIN_VALUE;
                }
                UserVerifyResult verifyResult = null;
                if (errCode == null)
                {
                    // The accepted case builds a result with only status set to 1; the following
                    // stage branches on isVerified of this object.
                    verifyResult = new UserVerifyResult();
                    verifyResult.status = 1;
                }
                return Pair.create(errCode, verifyResult);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Pair<Integer, UserVerifyResult>, Boolean>()
        {
            @Override
            public Boolean call(Pair<Integer, UserVerifyResult> res)
            {
                UserVerifyResult verifyResult = (UserVerifyResult) res.second;
                // A failed check marks the code field and shows a code-error popup; the chain
                // still continues with false.
                if (res.first != null)
                {
                    codeEdit.setShowTipIcon(true);
                    errorMessage3 = getAppContext().getString(ResourceIds.StringRes2.v8_kg_verdify_code_error_1);
                    showPopupTextWithMargin(codeEdit, errorMessage3, resendCodeView.getWidth() + btnMargin);
                }
                else if (verifyResult != null && verifyResult.status == 1)
                {
                    // When isVerified is true the number already belongs to an account: message 6
                    // opens the dialog and no update is made.
                    if (verifyResult.isVerified())
                    {
                        MobileRegisteredDialog.AccountInfo accountInfo = new MobileRegisteredDialog.AccountInfo();
                        accountInfo.avatarUrl = verifyResult.avatarUrl;
                        accountInfo.mobile = mobileNumber;
                        accountInfo.nickname = verifyResult.nickname;
                        accountInfo.userName = verifyResult.userName;
                        accountInfo.collectCount = String.valueOf(verifyResult.collectCount);
                        accountInfo.listenCount = String.valueOf(verifyResult.listenCount);
                        Message msg = messageHandler5.obtainMessage(6, accountInfo);
                        msg.sendToTarget();
                    }
                    else
                    {
                        // true is the only value that makes the next stage send the update
                        // request.
                        return true;
                    }
                }
                else
                {
                    // This branch shows an error for a result whose status is not 1; a null result
                    // is looked up as Integer.MIN_VALUE.
                    int errorCode = verifyResult == null ? Integer.MIN_VALUE : verifyResult.errorCode;
                    String errorMessage = AccountError.getVerifyErrorMessage(getAppContext(), errorCode);
                    showToast(errorMessage);
                }
                return false;
            }
        }).observeOn(Schedulers.io()).map(new Func1<Boolean, Object>()
        {
            @Override
            public Object call(Boolean needUpdate)
            {
                // For false the stage returns null, so the chain goes straight to dismissing the
                // progress dialog.
                if (!needUpdate)
                {
                    return null;
                }
                UpdateMobileRequest request = new UpdateMobileRequest();
                // The two false flags are passed through to the update request as they are.
                OperationResult operResult = request.updateMobile(verifyCode, mobileNumber, false, false);
                if (operResult != null && operResult.status == 1)
                {
                    // Announces the bind on the event bus before the success screen is opened by
                    // message 1.
                    EventBus.getDefault().post(new FxBindMobileSuccessEvent());
                    Intent data = new Intent();
                    data.putExtra("arg_mobile", mobileNumber);
                    // Message 1 carries only arg_mobile here, unlike the login path which also
                    // adds from_login and the user data.
                    Message msg = messageHandler5.obtainMessage(1, data);
                    msg.sendToTarget();
                }
                else
                {
                    int errorCode = operResult == null ? Integer.MIN_VALUE : operResult.code;
                    // The redirect URL rides in obj; message 5 only uses it when it is a String.
                    String redirect = operResult == null ? null : operResult.redirectUrl;
                    Message msg = Message.obtain();
                    msg.arg1 = errorCode;
                    msg.obj = redirect;
                    msg.what = 5;
                    messageHandler5.sendMessage(msg);
                }
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>()
        {
            @Override
            public void call(Object o)
            {
                // Runs for every outcome that reaches the end, so the progress dialog from the
                // first stage is always closed there.
                UserInfoSetBindMobileFragment.this.dismissProgressDialog2();
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Registers under this class name with the activity's class loader as soon as the fragment
        // is attached.
        EventBusKeys.register(activity.getClassLoader(), UserInfoSetBindMobileFragment.class.getName(), this);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Unregisters on detach; onDestroy unregisters as well.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns silently when offline; otherwise traces the request and, for a valid number, queues
     * what 1 on the work looper.
     */
    private void resendCode()
    {
        if (!DisplayUtils.isNetworkAvailable(getActivity()))
        {
            return;
        }
        CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.BIND_MOBILE_GET_CODE));
        if (!TextUtils.isEmpty(mobileEdit.getText()) && mobileEdit.getText().length() == 11 && isDigitsOnly(mobileEdit.getText()))
        {
            showProgressDialog();
            mobileEdit.setShowTipIcon(false);
            // Removing a pending 1 before sending means rapid taps leave at most one queued code
            // request.
            actionHandler.removeMessages(1);
            actionHandler.sendEmptyMessage(1);
        }
        else
        {
            // An invalid number sets its own fixed prompt, which onFieldFocusChanged shows again
            // on refocus.
            mobileEdit.setShowTipIcon(true);
            tipMessage = "\u8bf7\u586b\u5199\u6709\u6548\u7684\u624b\u673a\u53f7\u7801";
            showPopupText(mobileEdit, tipMessage);
        }
    }

    /**
     * Both checks always run, so both fields can be flagged together; the order follows focus,
     * putting the focused field's check last.
     */
    private void submitForm()
    {
        if (!DisplayUtils.isNetworkAvailable(getActivity()))
        {
            return;
        }
        CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.BIND_MOBILE_SUBMIT));
        boolean isCodeValid;
        boolean isMobileValid;
        if (mobileEdit.hasFocus())
        {
            // With the number field focused, the code is checked first and the number last, so the
            // number's popup is the last one shown.
            isCodeValid = validateCode();
            isMobileValid = isValidMobile();
        }
        else if (codeEdit.hasFocus())
        {
            isMobileValid = isValidMobile();
            isCodeValid = validateCode();
        }
        else
        {
            isCodeValid = validateCode();
            isMobileValid = isValidMobile();
        }
        if (isCodeValid && isMobileValid)
        {
            ensureSource();
            // The login source logs in with stored credentials plus the entered number and code;
            // every other source binds to the current account.
            if (fromLogin)
            {
                loginWithAccount(loginUsername, loginPassword, getAppContext());
            }
            else
            {
                submitBindMobile();
            }
        }
        // The keyboard is hidden whether or not validation passed.
        hideInput();
    }

    private void ensureSource()
    {
        if (TextUtils.isEmpty(fromSource))
        {
            return;
        }
    }

    /**
     * Empty input and non-digit input each set a different fixed message and mark the code field.
     */
    private boolean validateCode()
    {
        if (TextUtils.isEmpty(codeEdit.getText()))
        {
            codeEdit.setShowTipIcon(true);
            errorMessage3 = "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801";
            showPopupTextWithMargin(codeEdit, errorMessage3, resendCodeView.getWidth() + btnMargin);
            return false;
        }
        if (!isDigitsOnly(codeEdit.getText()))
        {
            codeEdit.setShowTipIcon(true);
            errorMessage3 = "\u9a8c\u8bc1\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165";
            showPopupTextWithMargin(codeEdit, errorMessage3, resendCodeView.getWidth() + btnMargin);
            return false;
        }
        return true;
    }

    /**
     * Same 11-character digits rule as the focus and text callbacks; on failure it marks the field
     * and shows its popup.
     */
    public boolean isValidMobile()
    {
        if (!TextUtils.isEmpty(mobileEdit.getText()) && mobileEdit.getText().length() == 11 && isDigitsOnly(mobileEdit.getText()))
        {
            return true;
        }
        else
        {
            mobileEdit.setShowTipIcon(true);
            tipMessage = "\u8bf7\u8f93\u5165\u6709\u6548\u7684\u624b\u673a\u53f7";
            showPopupText(mobileEdit, tipMessage);
            return false;
        }
    }

    private void cancelCountdown()
    {
        // Any exception from cancel is ignored; the timer reference is only cleared when cancel
        // returns normally.
        try
        {
            if (codeCountdownTimer != null)
            {
                codeCountdownTimer.cancel();
                codeCountdownTimer = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stops the countdown and puts the resend button back to its idle state; used by messages 1
     * and 2.
     */
    private void resetCountdown()
    {
        cancelCountdown();
        // 31 is the start value, so the first tick shows 30.
        countdownSeconds = 31;
        resendCodeView.setText("\u91cd\u65b0\u53d1\u9001");
        resendCodeView.setEnabled(true);
        codeEdit.setEnabled(true);
        resendCodeView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }

    private void startCodeCountdown()
    {
        codeCountdownTimer = new Timer();
        // First run at delay 0, then every 1000 ms; each run only posts a tick, so
        // CountdownHandler does the UI work.
        codeCountdownTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // Dropping a pending tick first keeps at most one tick queued.
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0L, 1000L);
    }

    /**
     * Event bus main-thread delivery: any BindEvent finishes the hosting activity.
     */
    public void onEventMainThread(BindEvent event)
    {
        getActivity().finish();
    }

    @Override
    public void finish()
    {
        super.finish();
    }

    /**
     * The parameter is the fromSource field; the first matching branch wins and a non-matching or
     * empty source falls back to the default tip.
     */
    private void updateTipsForSource(String fromSource)
    {
        // Cleared by each source branch; still true for an empty source or one with no branch,
        // which shows the default bind tip.
        boolean needShow = true;
        if (showBindIntro)
        {
            // Only swaps which layout is visible; the tip text below is still set for the source.
            bindCopyrightClicks(bindIntroLayout);
        }
        if (!TextUtils.isEmpty(fromSource))
        {
            if (EXTRA_FROM_KUQUN.equals(fromSource))
            {
                // This branch sets the title and makes the tips visible but leaves the tip text as
                // the layout defines it.
                setTitleText(getString(ResourceIds.StringRes2.kg_kuqun_verify_phone));
                tipsLayout.setVisibility(View.VISIBLE);
                needShow = false;
            }
            else if (fromThirdLogin)
            {
                tipsLayout.setVisibility(View.VISIBLE);
                int tipId = ResourceIds.StringRes2.kg_login_verification_tip;
                ((TextView) findView(ResourceIds.Id.tv_main_tip)).setText(tipId);
                // Skip is shown only when the remote config switch allows it.
                ViewUtils.setVisible(skipButton, isSkipEnabled());
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getAppContext(), EasyTraceIds.THIRD_LOGIN_VERIFY_SHOW));
                needShow = false;
            }
            else if (fromUnsafeAccount || fromUnsafeAccountDialog)
            {
                tipsLayout.setVisibility(View.VISIBLE);
                int tipId = ResourceIds.StringRes2.kg_login_verification_tip;
                ((TextView) findView(ResourceIds.Id.tv_main_tip)).setText(tipId);
                // Skip depends on the switch only for the account source; the dialog source never
                // shows it.
                ViewUtils.setVisible(skipButton, fromUnsafeAccount && isSkipEnabled());
                nextButton.setText("\u786e\u5b9a");
                needShow = false;
            }
            else if (fromLogin)
            {
                // Title and tip are set again for the login source so it matches the bind title.
                setTitleText(getString(ResourceIds.StringRes2.kg_userinfo_bind_mobile_bind_title_bind));
                int tipId = ResourceIds.StringRes2.kg_login_verification_tip;
                ((TextView) findView(ResourceIds.Id.tv_main_tip)).setText(tipId);
                tipsLayout.setVisibility(View.VISIBLE);
                needShow = false;
            }
        }
        if (needShow)
        {
            String bindTip = getString(ResourceIds.StringRes2.kg_userinfo_bind_mobile_bind_msg_send_tip_1);
            tipsLayout.setVisibility(View.VISIBLE);
            ((TextView) findView(ResourceIds.Id.tv_main_tip)).setText(bindTip);
        }
    }

    /**
     * Reads a boolean from the config manager; the same switch controls skip for both third-party
     * login and unsafe account.
     */
    private boolean isSkipEnabled()
    {
        return ConfigManager2.getInstance().getBoolean(
                ListenConfigKeys.listenSwitchparamThirdpartyLoginBindMobileSkip);
    }

    /**
     * Turns results from the worker thread, Rx stages and login callbacks into UI actions on the
     * main thread, keyed by what.
     */
    private static class MessageHandler extends Handler
    {
        /**
         * Weak reference so queued messages do not keep a destroyed fragment in memory.
         */
        private final WeakReference<UserInfoSetBindMobileFragment> fragmentRef;

        public MessageHandler(UserInfoSetBindMobileFragment jsonFragment)
        {
            this.fragmentRef = new WeakReference<>(jsonFragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                // Drops messages once isAlive reports false, so views are not touched after the
                // screen goes away.
                if (!frag.isAlive())
                {
                    return;
                }
                switch (msg.what)
                {
                    // Success: opens BindMobileSucceedActivity with the extras already in the
                    // intent, then notifies listeners and finishes.
                    case 1:
                    {
                        frag.dismissProgressDialog2();
                        Intent intent = (Intent) msg.obj;
                        // setClass keeps the extras the sender put in and only sets the target
                        // activity.
                        intent.setClass(frag.getActivity(), BindMobileSucceedActivity.class);
                        frag.resetCountdown();
                        frag.startActivity(intent);
                        frag.hideInput();
                        // An EmptyEvent2 is posted before the activity finishes.
                        EventBus.getDefault().post(new EmptyEvent2());
                        frag.getActivity().finish();
                        break;
                    }
                    case 2:
                    {
                        frag.resetCountdown();
                        break;
                    }
                    case 3:
                    {
                        String message = (String) msg.obj;
                        if (!TextUtils.isEmpty(message))
                        {
                            frag.showToast(message);
                        }
                        break;
                    }
                    case 4:
                    {
                        // Unboxing the Integer set by requestVerifyCode; Integer.MIN_VALUE stands
                        // for a null response.
                        int code = (Integer) msg.obj;
                        String message = Account.getErrorMessage(frag.getAppContext(), code);
                        frag.showToast(message);
                        break;
                    }
                    // Update failure: arg1 holds the server code and obj the optional redirect
                    // URL.
                    case 5:
                    {
                        String message = null;
                        if (msg.obj instanceof String)
                        {
                            String jsonString = (String) msg.obj;
                            // The code is turned into a String for the lookup; without a String
                            // obj no message is resolved.
                            message = AccountMessageUtils.resolveCodeMessage(String.valueOf(msg.arg1), jsonString);
                        }
                        // Codes 20020 and 20021 are handled inline by clearing the code field and
                        // showing a popup before any resolved message is used.
                        if (msg.arg1 == 20020)
                        {
                            frag.codeEdit.setText("");
                            frag.codeEdit.setShowTipIcon(true);
                            frag.errorMessage3 = "\u9a8c\u8bc1\u7801\u5931\u6548,\u8bf7\u91cd\u65b0\u83b7\u53d6";
                            frag.showPopupTextWithMargin(frag.codeEdit, frag.errorMessage3, frag.resendCodeView.getWidth() + frag.btnMargin);
                        }
                        else if (msg.arg1 == 20021)
                        {
                            frag.codeEdit.setText("");
                            frag.codeEdit.setShowTipIcon(true);
                            frag.errorMessage3 = "\u9a8c\u8bc1\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165";
                            frag.showPopupTextWithMargin(frag.codeEdit, frag.errorMessage3, frag.resendCodeView.getWidth() + frag.btnMargin);
                        }
                        else if (!TextUtils.isEmpty(message))
                        {
                            frag.showToast(message);
                        }
                        else
                        {
                            frag.showToast("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                        break;
                    }
                    case 6:
                    {
                        final MobileRegisteredDialog.AccountInfo info = (MobileRegisteredDialog.AccountInfo) msg.obj;
                        // Type 0 for plain binding and 2 when the screen came from login or
                        // third-party login.
                        final int dialogType = !frag.fromLogin && !frag.fromThirdLogin ? 0 : 2;
                        // Dismissing the old dialog first keeps at most one open, since each
                        // message 6 builds a new one.
                        if ((frag.bindDialog != null) && (frag.bindDialog.isShowing()))
                        {
                            frag.bindDialog.dismiss();
                        }
                        frag.bindDialog = new MobileRegisteredDialog(frag.getActivity(), info, dialogType);
                        frag.bindDialog.setDismissListener(new MobileRegisteredDialog.DismissListener()
                        {
                            @Override
                            public void onDismiss()
                            {
                                // Closing the dialog also closes this screen.
                                frag.finish();
                            }
                        });
                        frag.bindDialog.show();
                        frag.hideInput();
                        break;
                    }
                    // Login failure: a resolved message wins, then the two code errors, then the
                    // registered-account dialog, then a fixed message.
                    case 8:
                    {
                        frag.dismissLoading();
                        if (msg.obj instanceof Pair)
                        {
                            Pair pair = (Pair) msg.obj;
                            String code = null;
                            String username = null;
                            if (pair.second != null)
                            {
                                // The result code is turned into a String so it can be matched
                                // against "20020" and "20021" below.
                                code = String.valueOf(((UserData) pair.second).getResultCode());
                                username = ((UserData) pair.second).getUserName();
                            }
                            String errorMessage = AccountMessageUtils.resolveErrorMessage(code, username);
                            if (!TextUtils.isEmpty(errorMessage))
                            {
                                frag.showLongToast(errorMessage);
                            }
                            else if ("20020".equals(code))
                            {
                                frag.codeEdit.setText("");
                                frag.codeEdit.setShowTipIcon(true);
                                frag.errorMessage3 = "\u9a8c\u8bc1\u7801\u5931\u6548,\u8bf7\u91cd\u65b0\u83b7\u53d6";
                                frag.showPopupTextWithMargin(frag.codeEdit, frag.errorMessage3, frag.resendCodeView.getWidth() + frag.btnMargin);
                            }
                            else if ("20021".equals(code))
                            {
                                frag.codeEdit.setText("");
                                frag.codeEdit.setShowTipIcon(true);
                                frag.errorMessage3 = "\u9a8c\u8bc1\u7801\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165";
                                frag.showPopupTextWithMargin(frag.codeEdit, frag.errorMessage3, frag.resendCodeView.getWidth() + frag.btnMargin);
                            }
                            else if ((pair.first != null) && ((MobileRegisterResult) pair.first).registered)
                            {
                                MobileRegisteredDialog.AccountInfo info = new MobileRegisteredDialog.AccountInfo();
                                info.avatarUrl = ((MobileRegisterResult) pair.first).pic;
                                info.mobile = frag.mobileEdit.getText();
                                info.nickname = ((MobileRegisterResult) pair.first).nickname;
                                info.userName = ((MobileRegisterResult) pair.first).username;
                                // Posted rather than handled inline, so the dialog runs through
                                // the same case 6 code as the bind path.
                                Message bindMsg = frag.messageHandler5.obtainMessage(6, info);
                                bindMsg.sendToTarget();
                            }
                            else
                            {
                                frag.showToast("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                            }
                        }
                        else
                        {
                            frag.showToast("\u7cfb\u7edf\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                        }
                        break;
                    }
                    // Also used for login success with incomplete user data, not only for network
                    // failures.
                    case 9:
                    {
                        frag.dismissLoading();
                        frag.showToast(ResourceIds.StringRes2.kg_no_network);
                        break;
                    }
                    case 10:
                    {
                        frag.dismissLoading();
                    }
                }
            }
        }
    }

    /**
     * Runs on the work looper passed in, so the methods it calls may block on network without
     * freezing the UI.
     */
    private static class ActionHandler extends Handler
    {
        private final WeakReference<UserInfoSetBindMobileFragment> fragmentRef;

        public ActionHandler(Looper looper, UserInfoSetBindMobileFragment jsonFragment)
        {
            super(looper);
            this.fragmentRef = new WeakReference<>(jsonFragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                if (!frag.isAlive())
                {
                    return;
                }
                switch (msg.what)
                {
                    // What 1 is queued by resendCode; what 2 starts the bind chain, whose first
                    // stage moves back to the main thread itself.
                    case 1:
                    {
                        frag.requestVerifyCode();
                        break;
                    }
                    case 2:
                    {
                        frag.submitBindMobile();
                    }
                }
            }
        }
    }

    /**
     * Handles one Timer tick per second on the main thread, counting down the resend button's
     * lock.
     */
    private static class CountdownHandler extends Handler
    {
        private final WeakReference<UserInfoSetBindMobileFragment> fragmentRef;

        public CountdownHandler(UserInfoSetBindMobileFragment jsonFragment)
        {
            this.fragmentRef = new WeakReference<>(jsonFragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                if (!frag.isAlive())
                {
                    return;
                }
                // Example: from 31 the first tick shows 30s; tick 30 shows 1s; tick 31 finds 1,
                // resets to 31 and cancels the Timer, about 30 seconds after the start.
                if (frag.countdownSeconds > 1)
                {
                    frag.countdownSeconds -= 1;
                    // The button is disabled again on every tick while the count runs.
                    frag.resendCodeView.setEnabled(false);
                    frag.resendCodeView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
                    frag.resendCodeView.setText("\u91cd\u65b0\u53d1\u9001(" + frag.countdownSeconds + "s)");
                }
                else if (frag.countdownSeconds == 1)
                {
                    frag.countdownSeconds = 31;
                    frag.resendCodeView.setText("\u91cd\u65b0\u53d1\u9001");
                    frag.resendCodeView.setEnabled(true);
                    frag.codeEdit.setEnabled(true);
                    frag.resendCodeView.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
                    // Cancels the Timer but keeps the reference; cancelCountdown later cancels the
                    // same Timer again.
                    frag.codeCountdownTimer.cancel();
                }
            }
        }
    }

    /**
     * Forwards text changes with the field id (1 number, 2 code) through a weak reference so the
     * field does not hold the fragment.
     */
    private static class TextChangeListener implements KGInputEditText.OnTextChangedListener
    {
        private WeakReference<UserInfoSetBindMobileFragment> fragmentRef;
        private int fieldId;

        private TextChangeListener(UserInfoSetBindMobileFragment fragment, int fieldId)
        {
            this.fragmentRef = new WeakReference<>(fragment);
            this.fieldId = fieldId;
        }

        @Override
        public void onTextChanged(String text)
        {
            UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                if (!frag.isAlive())
                {
                    return;
                }
                frag.onFieldTextChanged(text, this.fieldId);
            }
        }
    }

    /**
     * Forwards focus changes the same way, dropping them once the fragment is gone or isAlive
     * reports false.
     */
    private static class FocusChangeListener implements KGInputEditText.OnFocusChangedListener
    {
        private WeakReference<UserInfoSetBindMobileFragment> fragmentRef;
        private int fieldId;

        private FocusChangeListener(UserInfoSetBindMobileFragment fragment, int fieldId)
        {
            this.fragmentRef = new WeakReference<>(fragment);
            this.fieldId = fieldId;
        }

        @Override
        public void onFocusChanged(View v, boolean hasFocus)
        {
            UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                if (!frag.isAlive())
                {
                    return;
                }
                frag.onFieldFocusChanged(hasFocus, this.fieldId);
            }
        }
    }

    /**
     * One listener for all clickable views; each branch records its own trace event before acting.
     */
    private static class ClickListener implements View.OnClickListener
    {
        private WeakReference<UserInfoSetBindMobileFragment> fragmentRef;

        private ClickListener(UserInfoSetBindMobileFragment fragment)
        {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onClick(View v)
        {
            UserInfoSetBindMobileFragment frag = this.fragmentRef.get();
            if (frag != null)
            {
                if (!frag.isAlive())
                {
                    return;
                }
                int vId = v.getId();
                if (vId == ResourceIds.Id.kg_code_again)
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(frag.getAppContext(), EasyTraceIds.BIND_MOBILE_SEND_CODE_CLICK));
                    frag.resendCode();
                }
                else if (vId == ResourceIds.Id.kg_next)
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(frag.getAppContext(), EasyTraceIds.BIND_MOBILE_NEXT_CLICK));
                    frag.submitForm();
                }
                else if (vId == ResourceIds.Id.btn_bind_mobile)
                {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(v.getContext(), EasyTraceIds.BIND_MOBILE_INTRO_BIND_CLICK));
                    // Leaves the intro and shows the input form; there is no way back to the intro
                    // from here.
                    frag.bindCopyrightClicks(frag.setMobileLayout);
                }
                else if (vId == ResourceIds.Id.btn_skip)
                {
                    // Skip closes the activity first; the trace for third-party login is recorded
                    // after finish is requested.
                    frag.hideInput();
                    frag.getActivity().finish();
                    if (frag.fromThirdLogin)
                    {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(frag.getAppContext(), EasyTraceIds.THIRD_LOGIN_VERIFY_SKIP_CLICK));
                    }
                }
                else if (vId == ResourceIds.Id.kg_phone_bind_others)
                {
                    try
                    {
                        frag.hideInput();
                        // The help page helper is looked up by name at runtime
                        Class kugouUtilClazz = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                        // Looks up a static method that takes a Context and calls it with the
                        // activity; any reflection failure is only printed.
                        Method openHelp = kugouUtilClazz.getMethod("openMobileHasBindedAccountHelp", new Class[]{Context.class});
                        openHelp.invoke(null, frag.getActivity());
                    }
                    catch (Exception e5)
                    {
                        e5.printStackTrace();
                    }
                }
            }
        }
    }
}

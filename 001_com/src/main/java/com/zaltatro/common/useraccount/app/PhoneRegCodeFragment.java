/*
 * Runs the SMS-code step of phone registration: it reads the mobile number, a session id and a
 * request token from the fragment arguments, sends a verification code and checks what the user
 * types. Sending and checking are each one RxJava chain that does the network work on an io thread
 * and updates views on the main thread, and at most one subscription of each kind is live at a
 * time. A successful send starts a java.util.Timer that posts a tick each second to
 * countdownHandler, which counts the resend button down and then re-enables it. A passed check
 * whose account result has status 1 hands off to handleRegisterCheck.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.app.helper.RegCodeSendRecord;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.login.CheckMobileCodeProtocol;
import com.zaltatro.common.useraccount.login.CheckMobileResult;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.MobileInfoFetcher;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhoneRegCodeFragment extends CommonBaseAccountFragment {
    /**
     * Current send request; it is unsubscribed before each new send and in onDestroyView, so a
     * reply from an older or abandoned request never reaches the views.
     */
    private Subscription sendCodeSubscription;
    /**
     * Same role as sendCodeSubscription, for code checks started by verifyCode.
     */
    private Subscription checkCodeSubscription;
    /**
     * Stays true until the first send whose status is 1; the resend click combines it with the
     * auto-send switch to choose between the first-send and the resend trace event.
     */
    private boolean firstSend = true;
    /**
     * Its width is passed as the margin of every error popup shown beside codeInput.
     */
    protected RelativeLayout codeAgainContainer;
    protected Button resendButton;
    protected KGInputEditText codeInput;
    protected TextView verifyTipView;
    protected Button nextButton;
    /**
     * 重新发送的时间间隔
     */
    private static int RESEND_INTERVAL = 31;
    /**
     * Seconds counter changed only in countdownHandler; between countdowns it is back at
     * RESEND_INTERVAL.
     */
    int countdown = RESEND_INTERVAL;
    /**
     * Created in startCountdownTimer after a successful send; cancelled when the count ends and in
     * onDestroyView.
     */
    Timer countdownTimer;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates the
     * fragment, so the timer thread only posts message 1 and every view change happens here.
     */
    Handler countdownHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // From 31 the first tick shows 30, each later tick one less, down to 1; the tick after
            // that finds countdown == 1, so the button stays disabled for about 30 seconds.
            if (countdown > 1) {
                countdown--;
                resendButton.setText(countdown + "秒后重发");
                resendButton.setEnabled(false);
                resendButton.setSingleLine();
                resendButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
            } else if (countdown == 1) {
                // Resets the counter for the next send, re-enables the button and cancels the
                // timer so no further ticks are posted.
                countdown = RESEND_INTERVAL;
                resendButton.setText("重新发送");
                resendButton.setEnabled(true);
                resendButton.setSingleLine();
                resendButton.setTextColor(getResources().getColorStateList(ResourceIds.ColorIds.skin_headline_text_1));
                countdownTimer.cancel();
            }
        };
    };

    /**
     * sessionId, mobile and requestToken are read from the arguments in initViews; requestToken is
     * replaced by the token of a send whose status is 1.
     */
    protected String sessionId;
    protected String mobile;
    protected String requestToken;
    /**
     * Text of the last validation error, shown again when codeInput gains focus while its tip icon
     * is on.
     */
    private String errorTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout.kg_phone_mobile_code_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews also runs from onActivityCreated, so the view lookups, listener setup, focus
        // request and delayed keyboard run twice for one view.
        initViews();
    }

    @Override
    public void onDestroyView() {
        // Cancels the timer and drops both requests, so neither a new tick nor a pending reply is
        // started against views that are gone.
        super.onDestroyView();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (sendCodeSubscription != null) {
            sendCodeSubscription.unsubscribe();
            sendCodeSubscription = null;
        }
        if (checkCodeSubscription != null) {
            checkCodeSubscription.unsubscribe();
            checkCodeSubscription = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

        // When the auto-send switch is on, the code is sent as soon as the screen opens; otherwise
        // the first send waits for a press of the resend button.
        if (ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamMobileRegAutoSendCaptcha)) {
            startCountdown();
        }
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before leaving so it is not left open over the previous
                // screen.
                hideKeyboard(codeInput.getEditText());
                finish();
            }
        });
        CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_CODE_SHOW));
    }

    private void initViews() {
        // Needs arguments: getArguments() is dereferenced directly, so a fragment created without
        // them throws here.
        setTitleText(getString(ResourceIds.StringRes.kg_userinfo_verify_mobile_title));
        sessionId = getArguments().getString(REG_PASSWORD);
        mobile = getArguments().getString(REG_MOBILE);
        requestToken = getArguments().getString(REG_BY_MOBILE_CODE);

        verifyTipView = (TextView) findView(ResourceIds.Id.reg_verdify_mobile_tv);
        verifyTipView.setText(ResourceIds.StringRes.v8_kg_verdify_code_hint);
        final TextView operNotesView = (TextView) findView(ResourceIds.Id.kg_mobile_bind_others);
        // The view starts hidden; its click looks up a web helper class by name and calls its
        // static help method with the activity, and any failure there, including a missing class
        // or method, is only printed.
        operNotesView.setVisibility(View.GONE);
        operNotesView.setText(getString(ResourceIds.StringRes.mobile_has_bind_other_account));
        operNotesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show tips
                try {
                    hideInput();
                    Class<?> clazz = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                    Method method = clazz.getMethod("openMobileHasBindedAccountHelp", Context.class);
                    method.invoke(null, getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        codeInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_by_mobile_code_edt);
        // The phone input type only picks the keypad and still lets non-digits through, which is
        // why every listener below checks isDigitsOnly.
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // Re-shows the last error popup when the field regains focus with its tip icon on;
                // non-empty text that is not all digits sets the format error first.
                if (hasFocus && codeInput.isShowTipIcon()) {
                    showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                }

                if (!TextUtils.isEmpty(codeInput.getText())) {
                    if (!isDigitsOnly(codeInput.getText())) {
                        codeInput.setShowTipIcon(true);
                        errorTip = context.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                        showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                    }
                }
            }
        });

        codeInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String str) {
                // Non-digit text sets the format error and returns so the tip stays; any other
                // text, empty included, clears a tip left by an earlier check.
                if (!TextUtils.isEmpty(str)) {
                    if (!isDigitsOnly(str)) {
                        codeInput.setShowTipIcon(true);
                        errorTip = context.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                        showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                        return;
                    }
                }

                if (codeInput.isShowTipIcon()) {
                    codeInput.setShowTipIcon(false);
                    dismissPopup();
                }
            }
        });
        nextButton = (Button) findView(ResourceIds.Id.reg_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_CODE_NEXT_CLICK));

                // Empty input gets the empty-code message; non-digit input gets the format message
                // plus an error trace; only all-digit input clears the tip, shows the loading
                // dialog and calls verifyCode.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setShowTipIcon(true);
                    errorTip = context.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_2);
                    showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                } else {
                    if (!isDigitsOnly(codeInput.getText())) {
                        codeInput.setShowTipIcon(true);
                        errorTip = context.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                        CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_CODE_ERROR));
                        showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                        return;
                    }
                    // 隐藏提示信息
                    codeInput.setShowTipIcon(false);
                    dismissPopup();
                    showLoading(getString(ResourceIds.StringRes.register_verifycode));
                    verifyCode(codeInput.getText());
                }
            }
        });
        codeAgainContainer = (RelativeLayout) findView(ResourceIds.Id.code_again_container);
        resendButton = (Button) findView(ResourceIds.Id.code_again_btn);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PHONE_REG_SEND_CODE_CLICK is logged only while no send has succeeded and
                // auto-send is off, so the press is the first send; every other press logs a
                // resend.
                if(firstSend && !ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamMobileRegAutoSendCaptcha)){
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_SEND_CODE_CLICK));
                }else{
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_RESEND_CODE_CLICK));
                }
                // Without a network the click stops before the send record is reset;
                // startCountdown checks the network and offline mode again on its own.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showTipResource(ResourceIds.StringRes.kg_no_network);
                    return;
                } else {
                    RegCodeSendRecord.getInstance().reset();
                    startCountdown();
                }
            }
        });
        codeInput.getEditText().requestFocus();
        // One-shot java.util.Timer that shows the keyboard 500 ms after the focus request, run on
        // the timer's own thread.
        new java.util.Timer().schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                showKeyboard(codeInput.getEditText());
            }
        }, 500);
    }

    private void verifyCode(final String code) {
        // Called while the loading dialog shows; every path closes it, here when there is no
        // network or offline mode blocks the request, otherwise in the main-thread subscriber.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            dismissProgressDialog();
            showTipResource(ResourceIds.StringRes.kg_no_network);
            return;
        } else if (NetworkUtils.isBlockedByOfflineMode(context)) {
            dismissProgressDialog();
            DisplayUtils.showOfflineDialog(context);
            return;
        }
        // Drops a check still in flight so only the reply for the latest code is shown.
        if (checkCodeSubscription != null) {
            checkCodeSubscription.unsubscribe();
        }
        // Two blocking calls on an io thread: the code check for mobile, then, only when it
        // reports status 1, the mobile info query; the Pair holds null first for a passed check or
        // Integer.MIN_VALUE for a failed one, and null second whenever the check failed.
        checkCodeSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Pair<Integer, AccountCheckResult> call(Object t) {
                Integer checkResult;

                CheckMobileCodeProtocol checkMobileCodeProtocol = new CheckMobileCodeProtocol();
                CheckMobileResult checkMobileResult = checkMobileCodeProtocol.requestCheckMobile(mobile, code, 1);
                if (checkMobileResult != null && checkMobileResult.status == 1) {
                    checkResult = null;
                } else {
                    checkResult = Integer.MIN_VALUE;
                }

                return Pair.create(checkResult, checkResult == null ? new MobileInfoFetcher().queryMobileInfo(mobile, code, MobileInfoFetcher.TYPE_ONE) : null);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            @SuppressWarnings("unchecked")
            public void call(Object t) {
                Pair<Integer, AccountCheckResult> pair = (Pair<Integer, AccountCheckResult>) t;
                dismissProgressDialog();

                AccountCheckResult accountCheckResult = pair.second;

                // A failed check shows the format error on the field; a passed check with account
                // status 1 goes to handleRegisterCheck with the current text and sessionId;
                // otherwise a toast shows the message for the result's errorCode and data, for
                // example Integer.MIN_VALUE and null when the info query returned nothing.
                if (pair.first != null) {
                    codeInput.setShowTipIcon(true);
                    errorTip = context.getString(ResourceIds.StringRes.v8_kg_verdify_code_error_1);
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_CODE_ERROR));
                    showPopupTextWithMargin(codeInput, errorTip, codeAgainContainer.getWidth());
                } else if (accountCheckResult != null && accountCheckResult.status == 1) {
                    handleRegisterCheck(pair.second, mobile, codeInput.getText(), sessionId);
                } else {
                    int errorCode = accountCheckResult == null ? Integer.MIN_VALUE : accountCheckResult.errorCode;
                    String message = accountCheckResult == null ? null : accountCheckResult.data;
                    showToast((CharSequence) Account.getErrorMessage(getHostContext(), errorCode, message));
                }
            }
        });
    }

    /**
     * 请求发送验证码
     *
     * @return other:错误码 null:成功
     */
    private Integer requestVerifyCode() {
        // Runs on an io thread inside the chain built by startCountdown, so the toast goes through
        // runOnUiThread and the timer ticks reach the views only through countdownHandler.
        errorMessage = AccountUtils.generate();
        Account account = new MobileCodeApi().sendCode(mobile, 1);
        // Status 1 is a real send; status 0 with error code 101 also returns null so no error
        // toast follows, but then no countdown, toast, trace or token update runs. Any other reply
        // logs a failure and returns its error code, or Integer.MIN_VALUE when no account came
        // back.
        if (account != null && (account.getStatus() == 1 || account.getStatus() == 0 && account.getErrorCode() == 101)) {
            if (account.getStatus() == 1) {
                startCountdownTimer();
                firstSend = false;
                final android.app.Activity activity = getActivity();
                // getActivity() can be null if the fragment was detached during the request; the
                // toast is then skipped.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast((CharSequence) getString(ResourceIds.StringRes.kg_userinfo_bind_mobile_common_tip_mobile_code_sent_with_number, mobile));
                        }
                    });
                }

                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_SEND_CODE_SUCCESS));

                requestToken = account.getToken();
            }
            return null;
        } else {
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.PHONE_REG_SEND_CODE_FAIL));
            return (account != null ? account.getErrorCode() : Integer.MIN_VALUE);
        }
    }

    /**
     * Sends the code: after the network and offline-mode checks it shows the progress dialog and
     * runs requestVerifyCode on an io thread; the countdown itself starts inside
     * requestVerifyCode, and only after a send with status 1.
     */
    void startCountdown() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showTipResource(ResourceIds.StringRes.kg_no_network);
            return;
        } else if (NetworkUtils.isBlockedByOfflineMode(context)) {
            DisplayUtils.showOfflineDialog(context);
            return;
        }
        showProgressDialog();
        // Drops a send still in flight so only the latest reply dismisses the dialog or shows a
        // toast.
        if (sendCodeSubscription != null) {
            sendCodeSubscription.unsubscribe();
        }
        sendCodeSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Func1<Object, Object>() {
            @Override
            public Integer call(Object t) {
                return requestVerifyCode();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object t) {
                Integer errorCode = (Integer) t;
                dismissProgressDialog();
                // null stands for a send with status 1 or the status-0 and 101 case, neither of
                // which shows more here; any other value is turned into an error toast.
                if (errorCode == null) {
                    return;
                }

                showToast((CharSequence) Account.getErrorMessage(getHostContext(), errorCode.intValue()));
            }
        });
    }

    private void startCountdownTimer() {
        countdownTimer = new Timer();
        // The first tick runs at once and then every 1000 ms on the timer thread.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Removing a still-queued message 1 before sending collapses ticks the main thread
                // has not handled into one, so under a busy main thread the count lags rather than
                // skipping numbers.
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    @Override
    public void onPause() {
        // Adds nothing to the base behaviour; requests and the timer are released in
        // onDestroyView, not here.
        super.onPause();
    }
}

/*
 * Lets the user enter an SMS code sent to a bound mobile number and submits it to remove that
 * binding, in one of two modes read from the fragment arguments. initViews reads the number and
 * mode, builds the hint and starts a resend countdown. The countdown is a Timer that posts ticks
 * to a main-thread Handler. It also wires the code field and the buttons. The next button checks
 * the code, runs the unbind request on an io thread and handles the result on the main thread; the
 * resend button requests a new code the same way. onDestroy, onDestroyView and onPause release the
 * subscriptions, the timer, the local broadcast receiver and the progress dialog.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.R;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.LoginRequest;
import com.zaltatro.common.statistics.task.RegisterStatTask;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.AccountCodec;
import com.zaltatro.common.useraccount.app.manager.CodeResendCounter;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountError;
import com.zaltatro.common.useraccount.entity.OperationResult;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.UnbindMobileRequest;
import com.zaltatro.common.useraccount.login.UnbindMobileRequester;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.userinfo.UnbindMobileSucceedActivity;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 输入短信验证码并提交解绑
 */
public abstract class BaseMobileCodeFragment extends CommonBaseAccountFragment implements OnClickListener {

    /**
     * Value of the FROM_TYPE argument. RegBaseFragment.TYPE_SECOND selects the second request
     * class, the second title and hint suffix, and send-code type 7; any other value takes the
     * default mobile path.
     */
    protected int mode;

    /**
     * 输入验证码
     */
    protected KGInputEditText codeEdit;

    /**
     * 下一步按钮
     */
    protected Button nextButton;

    /**
     * 重新发送按钮
     */
    protected Button resendButton;

    /**
     * 手机号
     */
    protected String mobile;
    /**
     * Last message shown in the popup beside the code field, set on each rejected or failed
     * submit.
     */
    private String tipText;

    /**
     * 重发倒计时总数目值
     */
    private static int countdownTotal = 31;
    /**
     * Seconds left before resend is allowed again; the Handler counts it down and resets it to
     * countdownTotal when the countdown ends.
     */
    int remainingSeconds = countdownTotal;
    /**
     * Shown only when the remote config switch is on; its clicks are handled by this fragment's
     * onClick.
     */
    TextView removeBindingTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views inside are looked up later by
        // initViews, from onActivityCreated.
        return inflater.inflate(R.layout.kg_reg_mobile_code_fragment,
                container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onActivityCreated; cancelling the timer stops further
        // ticks from reaching the Handler once the views are gone.
        BroadcastUtils.unregisterReceiver(bindReceiver);
        if (codeCountdownTimer != null) {
            codeCountdownTimer.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The filter has three actions, but onReceive acts only on the bind success and bind
        // failure actions; the SMS code action falls through both branches.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.ACTION_USER_REG_SMS_VCODE");
        filter.addAction("com.zaltatro.android.action.bind_mobile_succ");
        filter.addAction("com.zaltatro.android.action.bind_mobile_fail");
        BroadcastUtils.registerLocal(bindReceiver, filter);
        // Runs before the back button listener is set, because that listener uses codeEdit, which
        // initViews assigns.
        initViews();
        this.getBackButton().setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {

                        hideKeyboard(codeEdit.getEditText());
                        finish();
                    }
                });
        StatisticsDispatcher.dispatch(new RegisterStatTask(4));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(
                getAppContext(),
                EasyTraceIds.MOBILE_CODE_PAGE_SHOW));
    }

    /**
     * Builds prefix, masked number, then a mode-dependent suffix, colouring only the masked part.
     * The span starts at the builder length minus the masked length, measured right after it is
     * appended, so a 10-char prefix and an 11-char masked number colour chars 10 to 21. mode must
     * already be read, as initViews does before calling this.
     */
    private CharSequence buildHintText(String mobile) {
        SpannableStringBuilder hintSpan = new SpannableStringBuilder();
        int color = getResources().getColor(R.color.skin_headline_text);
        String part1 = getString(R.string.kg_userinfo_bind_mobile_unbind_msg_send1);
        String part2 = maskMobile(mobile);
        hintSpan.append(part1);
        hintSpan.append(part2);
        //part2加上样式
        hintSpan.setSpan(new ForegroundColorSpan(color), hintSpan.length()
                - part2.length(), hintSpan.length(), 0);
        if (RegBaseFragment.TYPE_SECOND == mode) {
            hintSpan.append(getString(R.string.kg_userinfo_unbind_email_by_mobile));
        } else {
            hintSpan.append(getString(R.string.kg_userinfo_bind_mobile_unbind_msg_send2));
        }
        return hintSpan;
    }

    private boolean isEmailMode() {
        return mode == RegBaseFragment.TYPE_SECOND;
    }

    private void initViews() {
        initTitleBar();
        // Both values come from the arguments. An empty mobile hides the hint view, but the hint
        // text is still built from it.
        this.mobile = getArguments().getString(RegBaseFragment.REG_MOBILE);
        this.mode = getArguments().getInt(RegBaseFragment.FROM_TYPE);
        TextView tv = (TextView) findView(R.id.reg_verdify_mobile_tv);
        if (TextUtils.isEmpty(mobile)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
        }
        tv.setText(buildHintText(mobile));
        nextButton = (Button) findView(R.id.reg_next);
        if (isEmailMode()) {
            this.setTitleText(getString(R.string.kg_userinfo_unbind_email_title));
            // In the second mode the hint may wrap over several lines; otherwise it is kept to one
            // line.
            tv.setSingleLine(false);
            nextButton.setText("\u786E\u5B9A");
        } else {
            this.setTitleText(getString(R.string.kg_userinfo_bind_mobile_unbind_title_unbind));
            tv.setSingleLine(true);
        }

        // The countdown starts as soon as the page opens, so resend stays disabled until the first
        // countdown ends.
        startCodeCountdown();

        codeEdit = (KGInputEditText) findView(R.id.kg_reg_by_mobile_code_edt);

        removeBindingTv = (TextView) findView(R.id.remove_binding);
        boolean aBoolean = ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_REMOVE_BINDING_MOBILE_APPEAL);
        removeBindingTv.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
        removeBindingTv.setOnClickListener(this);

        // Phone input type gives a numeric keypad for typing the code.
        codeEdit.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        codeEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {

            public void onTextChanged(String text) {
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Auto-submit only happens while the tip icon is showing, that is, after the next
                // button has rejected or failed a code. Before that, the code must be sent with
                // the next button. submitCode clicks next, which runs the same checks again.
                if (codeEdit.isShowTipIcon()) {
                    // 验证码合法时隐藏提示并提交
                    if (isDigitsOnly(codeEdit.getText())) {
                        codeEdit.setShowTipIcon(false);
                        submitCode();
                    }
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getAppContext(),
                        EasyTraceIds.MOBILE_CODE_NEXT_CLICK));
                // Checks run in order: empty, then non-digit. Each shows a popup offset by the
                // resend button's width, and only a digits-only code reaches the server.
                if (TextUtils.isEmpty(codeEdit.getText())) {
                    codeEdit.setShowTipIcon(true);
                    tipText = "请输入验证码";
                    showPopupTextWithMargin(codeEdit, tipText, resendButton.getWidth());
                } else if (!isDigitsOnly(codeEdit.getText())) {// 检查验证码是否合法
                    codeEdit.setShowTipIcon(true);
                    tipText = "验证码错误,请重新输入";
                    showPopupTextWithMargin(codeEdit, tipText, resendButton.getWidth());
                } else {// 校验成功
                    showProgressDialog();
                    // A request still in flight is unsubscribed, so only the latest submit can
                    // dismiss the dialog and update the UI.
                    if (verifySubscription != null) {
                        verifySubscription.unsubscribe();
                    }
                    // map runs on an io thread. The value emitted by just is ignored, and the code
                    // is read again from the field inside each branch.
                    verifySubscription = Observable.just(codeEdit.getText()).subscribeOn(Schedulers.io())
                            .map(new Func1<Object, OperationResult>() {

                                @Override
                                public OperationResult call(Object code) {
                                    OperationResult result = null;
                                    // The second mode calls UnbindMobileRequester with an extra
                                    // argument of 1; other modes call UnbindMobileRequest with the
                                    // code as a String.
                                    if (RegBaseFragment.TYPE_SECOND == mode) {
                                        result = new UnbindMobileRequester().unbindMobile(mobile, codeEdit.getText(), 1);
                                    } else {
                                        result = new UnbindMobileRequest().unbindMobile(mobile, codeEdit.getText().toString());
                                    }
                                    return result;
                                }

                            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OperationResult>() {

                                @Override
                                public void call(OperationResult result) {
                                    dismissProgressDialog2();
                                    if (OperationResult.isSuccess(result)) {
                                        // Second mode: toast, hide the keyboard, post
                                        // BindEvent(102) for subscribers, then close. Default
                                        // mode: close, open the unbind success screen and reset
                                        // the stored uploaded-identity uid for the logged-in user
                                        // to -1.
                                        if (RegBaseFragment.TYPE_SECOND == mode) {
                                            ToastUtils.show(getAppContext(), "解绑成功");
                                            hideKeyboard(codeEdit.getEditText());
                                            EventBus.getDefault().post(new BindEvent(102));
                                            finish();
                                        } else {
                                            codeEdit.clearFocus();
                                            hideInput();
                                            finish();
                                            startActivity(new Intent(getActivity(), UnbindMobileSucceedActivity.class));
                                            SettingPreferences.getInstance().setUserIdentityUploadedUid(UserVipHelper.getLoginUserId(), -1L);
                                        }
                                    } else {
                                        // A null result leaves Integer.MIN_VALUE as the code
                                        // handed to AccountError, so a message is still shown and
                                        // the tip icon is set, which enables auto-submit on the
                                        // next edit.
                                        int code = Integer.MIN_VALUE;
                                        if (result != null) {
                                            code = result.code;
                                        }
                                        codeEdit.setShowTipIcon(true);
                                        tipText = AccountError.getVerifyErrorMessage(getAppContext(), code);
                                        showPopupTextWithMargin(codeEdit, tipText, resendButton.getWidth());
                                    }
                                }
                            });
                }
            }

        });

        resendButton = (Button) findView(R.id.code_again_btn);
        resendButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(
                        getAppContext(),
                        EasyTraceIds.MOBILE_CODE_RESEND_CLICK));
                // Recorded before the send request starts, whether or not the send later succeeds.
                CodeResendCounter.getInstance().onCodeResend();

                sendMobileCode();
                StatisticsDispatcher.dispatch(new RegisterStatTask(5));
                StatisticsDispatcher.dispatch(new LoginRequest(context, 11));

            }
        });

        codeEdit.getEditText().requestFocus();
        // The keyboard is shown from a Timer thread 500 ms after the focus request, not in the
        // same pass.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyboard(codeEdit.getEditText());
            }
        }, 500);
        int msgBoxColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        findView(R.id.reg_code_layout).setBackgroundColor(msgBoxColor);

    }

    /**
     * Submits the typed code as the next button does, with the same checks.
     */
    protected void submitCode() {
        // Goes through the next button's click handler, so empty or non-digit text gets a tip
        // instead of being sent.
        nextButton.performClick();
    }

    /**
     * Requests a new SMS code off the main thread. The result is an error code, or null when the
     * code was sent; only a non-null result produces an error toast on the main thread.
     */
    private void sendMobileCode() {
        showProgressDialog();
        if (sendSubscription != null) {
            sendSubscription.unsubscribe();
        }
        // Both subscribeOn and observeOn use io, so map runs off the main thread, including the
        // countdown restart and the success toast inside it.
        sendSubscription = Observable.just((Object) null).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {

                    @Override
                    public Integer call(Object object) {
                        errorMessage = AccountUtils.getErrorMessage();
                        MobileCodeApi api = new MobileCodeApi();
                        int type;
                        // Send-code type is 7 in the second mode and 4 otherwise.
                        if (mode == RegBaseFragment.TYPE_SECOND) {
                            type = 7;
                        } else {
                            type = 4;
                        }
                        Account account = api.sendCode(mobile, type);
                        // Only status 1 returns null: it restarts the countdown and toasts that
                        // the code was sent. Status 0 with code 101 passes the outer test, fails
                        // the inner one, and still returns 101 below.
                        if (account != null
                                && (account.getStatus() == 1 || (account.getStatus() == 0 && account.getErrorCode() == 101))) {
                            if (account.getStatus() == 1) {
                                startCodeCountdown();
                                showToast((CharSequence) getString(R.string.kg_userinfo_bind_mobile_common_tip_mobile_code_sent));
                                return null;
                            }
                        }
                        if (account != null) {
                            return account.getErrorCode();
                        }
                        // A null account maps to Integer.MIN_VALUE, which is then shown as an
                        // error toast.
                        return Integer.MIN_VALUE;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer i) {

                        dismissProgressDialog2();
                        if (i != null) {
                            showToast((CharSequence) Account.getErrorMessage(getAppContext(), i));
                        }
                    }
                });
    }

    Timer codeCountdownTimer;
    /**
     * Runs on the thread that created the fragment, so each tick from the Timer thread updates the
     * buttons there. With countdownTotal 31, the first tick shows 30 and later ticks show 29 down
     * to 1. The tick after that sees 1, restores the resend state and stops the timer, about 30
     * seconds after the start.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (remainingSeconds > 1) {
                remainingSeconds--;
                resendButton.setEnabled(false);
                resendButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                // Only the digits are coloured: for 30 the span covers characters 0 to 2 of "30秒",
                // leaving the unit in the disabled colour.
                SpannableString span = new SpannableString(remainingSeconds + "秒");

                span.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                        0, String.valueOf(remainingSeconds).length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resendButton.setText(span);
            } else if (remainingSeconds == 1) {
                // Reset to the full total, so a later startCodeCountdown counts down from 30
                // again.
                remainingSeconds = countdownTotal;
                resendButton.setText("重新发送");
                resendButton.setEnabled(true);
                codeEdit.setEnabled(true);
                resendButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                codeCountdownTimer.cancel();
            }

        }
    };

    /**
     * Ticks every 1000 ms, starting at once. Each tick removes any pending message 1 before
     * sending a new one, so slow main-thread handling does not stack ticks. Each call creates a
     * new Timer and stores it in codeCountdownTimer.
     */
    private void startCodeCountdown() {
        codeCountdownTimer = new Timer();
        codeCountdownTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        countdownHandler.removeMessages(1);
                        countdownHandler.sendEmptyMessage(1);
                    }
                },
                0, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open progress dialog when the page pauses; the request itself keeps running
        // until onDestroy unsubscribes it.
        if (isProgressShowing()) {
            dismissProgressDialog2();
        }
    }

    /**
     * Delegates to AccountCodec.encodeMobile; buildHintText uses the result as the highlighted
     * part of the hint.
     */
    public static String maskMobile(String mobile) {
        return AccountCodec.encodeMobile(mobile);
    }

    /**
     * The latest verify and send requests; each is unsubscribed before it is replaced and again in
     * onDestroy, so a result never arrives after the fragment is destroyed.
     */
    private Subscription verifySubscription;
    private Subscription sendSubscription;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (verifySubscription != null) {
            verifySubscription.unsubscribe();
            verifySubscription = null;
        }
        if (sendSubscription != null) {
            sendSubscription.unsubscribe();
            sendSubscription = null;
        }
    }

    /**
     * Registered locally in onActivityCreated and unregistered in onDestroyView. On bind success
     * it broadcasts a refresh request; on bind failure it broadcasts a UI failure notice. Both
     * close the host activity.
     */
    private final BroadcastReceiver bindReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.zaltatro.android.action.bind_mobile_succ")) {
                BroadcastUtils.send(new Intent("com.zaltatro.android.action.refresh_request"));
                getActivity().finish();
            } else if (intent.getAction().equals("com.zaltatro.android.action.bind_mobile_fail")) {
                BroadcastUtils.send(new Intent("com.zaltatro.android.action.notify_ui_bind_mobile_fail"));
                getActivity().finish();
            }
        }

    };

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The appeal page is opened through a class and static method looked up by name at
        // runtime, taking the host activity.
        if (id == R.id.remove_binding) {
            hideKeyboard(codeEdit.getEditText());
            try {
                Class<?> aClass = Class.forName("com.zaltatro.android.app.flexowebview.KugouWebUtils");
                Method method = aClass.getMethod("startRemoveBindingActivity", Activity.class);
                Object invoke = method.invoke(null, getActivity());
                // The method's Boolean result decides whether this page closes; any lookup or call
                // failure is only printed, and the page stays open.
                if ((Boolean) invoke) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

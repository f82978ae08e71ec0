/*
 * Runs the screen for moving the account's bound mobile number to a new one: the user types the
 * new number, requests an SMS code, then submits the code to rebind. Click handlers queue work on
 * requestHandler, whose looper runs the blocking network calls, and those calls post their
 * outcomes to resultHandler, which updates field tips, shows toasts and closes the screen. A send
 * goes from the resend click to MSG_CHECK_MOBILE, then MSG_START_SEND, then MSG_SEND_CODE and
 * sendSmsCode, and only a status of 1 starts the once-per-second resend countdown. The number the
 * code was requested for is kept in newMobile, and submitting requires the mobile field to still
 * hold it.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.base.KGInputEditText.OnFocusChangedListener;
import com.zaltatro.common.base.KGInputEditText.OnTextChangedListener;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.app.verify.BindMobileCodeSendRecord;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.login.MobileBindRequest;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Expects arguments holding the auth key under REG_BY_MOBILE_CODE and the current number under
 * REG_MOBILE; both are read in initViews and passed to the bind request.
 */
public class BindMobileChangeFragment extends CommonBaseAccountFragment {

    // resultHandler 的消息类型
    private final int MSG_SEND_FAIL = 1;
    /**
     * These values overlap with the requestHandler codes further down (1 to 3), which does no harm
     * because each set is only read by its own handler.
     */
    private final int MSG_DISMISS_LOADING = 2;
    private final int MSG_MOBILE_REGISTERED = 3;
    private final int MSG_SEND_LIMIT = 4;
    /**
     * Posted by onCodeVerified; its case clears the mobile tip and starts the send through
     * startCountdown.
     */
    private final int MSG_START_SEND = 5;
    private final int MSG_BIND_SUCCESS = 6;
    private final int MSG_BIND_FAIL = 7;

    protected Button nextButton;
    protected Button resendButton;
    protected KGInputEditText mobileInput;
    protected KGInputEditText codeInput;
    /**
     * Passed unchanged from the fragment arguments to MobileBindRequest.bind.
     */
    protected String authKey;
    /**
     * Sent to bind as the old number, next to newMobile.
     */
    protected String originalMobile;
    /**
     * Set from the mobile field on every resend click, before any check; it is the SMS target, the
     * bind target, the value saved on success, and what the field is compared with on submit.
     */
    protected String newMobile;
    /** The token made for the latest SMS code request (sendSmsCode). */
    protected String requestToken;
    /**
     * Copied from the code field on submit, just before MSG_SUBMIT_BIND is queued, so the work
     * looper reads a fixed value.
     */
    protected String verifyCode;

    /**
     * Latest message for each field; the focus listeners show it again when a field regains focus
     * with its tip icon on.
     */
    private String mobileError;
    private String codeError;

    private View helpTextLayout;
    private TextView helpText;

    /**
     * Cleared by sendSmsCode after the first send that returns status 1.
     */
    private boolean firstSend = true;
    /**
     * Starting value of countdown2; the first tick shows 30, so the resend button stays disabled
     * for about 30 seconds.
     */
    private static int countdownTotal = 31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.Layout2.kg_bind_mobile_change_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getBackButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileChangeFragment.this.hideSoftInput();
                BindMobileChangeFragment.this.finish();
            }
        });
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the Timer thread that posts ticks to countdownHandler, which would otherwise keep
        // changing resendButton after the views are gone.
        if (this.countdownTimer3 != null) this.countdownTimer3.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        setTitleText("更改绑定手机");
        initTitleBar();

        // The fragment needs arguments; if getArguments() returned null, this line would throw.
        authKey = getArguments().getString(RegBaseFragment.REG_BY_MOBILE_CODE);
        originalMobile = getArguments().getString(RegBaseFragment.REG_MOBILE);

        mobileInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_mobile);
        codeInput = (KGInputEditText) findView(ResourceIds.Id.kg_reg_by_mobile_code_edt);
        helpText = (TextView) findView(ResourceIds.Id.reg_bind_phone_change_tips);
        helpTextLayout = findView(ResourceIds.Id.reg_bind_phone_change_tips_layout);

        // The phone input type gives the code field a numeric keypad for the six-digit code.
        codeInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        codeInput.getLinearLayout().setFocusable(false);
        codeInput.getLinearLayout().setFocusableInTouchMode(false);

        mobileInput.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        mobileInput.getLinearLayout().setFocusable(false);
        mobileInput.getLinearLayout().setFocusableInTouchMode(false);

        setupHelpText();

        // 为手机号输入框绑定焦点切换监听器
        mobileInput.setOnFocusChangedListener(new OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // 当有错误提示的时候，获取到焦点，显示提示
                if (hasFocus && mobileInput.isShowTipIcon()) {
                    BindMobileChangeFragment.this.showPopupText(BindMobileChangeFragment.this.mobileInput, mobileError);
                }

                // 焦点变化时进行验证
                if (!TextUtils.isEmpty(mobileInput.getText())) {
                    // Valid means exactly 11 digits, so a 10-digit entry or one with a dash turns
                    // the tip on and shows the popup; an empty field is not checked on focus
                    // change.
                    if (mobileInput.getText().length() == 11 && isDigitsOnly(mobileInput.getText())) {
                        if (!mobileInput.isShowTipIcon()) {
                            mobileInput.setShowTipIcon(false);
                        }
                    } else {
                        mobileInput.setShowTipIcon(true);
                        mobileError = "请填写有效的手机号码";
                        showPopupText(mobileInput, mobileError);
                    }
                }
            }
        });

        // 为手机号输入框绑定输入内容监听
        mobileInput.setOnTextChanged(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Only clears a tip and never sets one, so a partly typed number raises no error;
                // the tip goes as soon as the text becomes 11 digits.
                if (!TextUtils.isEmpty(text) && mobileInput.isShowTipIcon()
                        && mobileInput.getText().length() == 11 && isDigitsOnly(mobileInput.getText())) {
                    mobileInput.setShowTipIcon(false);
                    BindMobileChangeFragment.this.dismissPopup();
                }
            }
        });

        // 为验证码输入框绑定焦点切换监听器
        codeInput.setOnFocusChangedListener(new OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // 当有错误提示的时候，获取到焦点，显示提示
                if (hasFocus && codeInput.isShowTipIcon()) {
                    // Every code-field popup passes the resend button's width as its margin.
                    BindMobileChangeFragment.this.showPopupTextWithMargin(BindMobileChangeFragment.this.codeInput, codeError, BindMobileChangeFragment.this.resendButton.getWidth());
                }

                // 焦点变化时进行验证
                if (!TextUtils.isEmpty(codeInput.getText())) {
                    // Six digits is the only code shape the field accepts.
                    if (codeInput.getText().length() == 6 && isDigitsOnly(codeInput.getText())) {
                        if (!codeInput.isShowTipIcon()) {
                            codeInput.setShowTipIcon(false);
                        }
                    } else {
                        codeInput.setShowTipIcon(true);
                        codeError = "验证码不正确,请重新输入";
                        BindMobileChangeFragment.this.showPopupTextWithMargin(BindMobileChangeFragment.this.codeInput, codeError, BindMobileChangeFragment.this.resendButton.getWidth());
                    }
                }
            }
        });

        // 为验证码输入框绑定输入监听
        codeInput.setOnTextChanged(new OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // 输入内容有效时隐藏提示
                if (!TextUtils.isEmpty(text) && codeInput.isShowTipIcon()
                        && codeInput.getText().length() == 6 && isDigitsOnly(codeInput.getText())) {
                    codeInput.setShowTipIcon(false);
                    BindMobileChangeFragment.this.dismissPopup();
                }
            }
        });

        // 为下一步按钮绑定点击监听
        nextButton = (Button) findView(ResourceIds.Id.reg_next);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_BIND_NEXT));
                // The code and mobile checks below only set tips and popups; none of them returns,
                // and the submit branch further down looks only at the mobile text.
                if (TextUtils.isEmpty(codeInput.getText())) {
                    codeInput.setShowTipIcon(true);
                    codeError = "请填写短信中的验证码";
                    BindMobileChangeFragment.this.showPopupTextWithMargin(BindMobileChangeFragment.this.codeInput, BindMobileChangeFragment.this.codeError, BindMobileChangeFragment.this.resendButton.getWidth());
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CODE_INPUT_ERROR));

                } else if (codeInput.getText().length() != 6 || !isDigitsOnly(codeInput.getText())) {
                    codeInput.setShowTipIcon(true);
                    codeError = "验证码错误,请重新输入";
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CODE_INPUT_ERROR));
                    BindMobileChangeFragment.this.showPopupTextWithMargin(BindMobileChangeFragment.this.codeInput, codeError, BindMobileChangeFragment.this.resendButton.getWidth());
                }

                if (!TextUtils.isEmpty(mobileInput.getText())) {
                    if (mobileInput.getText().length() != 11 || !isDigitsOnly(mobileInput.getText())) {
                        mobileInput.setShowTipIcon(true);
                        mobileError = "请填写有效的手机号码";
                        showPopupText(mobileInput, mobileError);
                    }
                } else {
                    mobileInput.setShowTipIcon(true);
                    mobileError = "请填写有效的手机号码";
                    showPopupText(mobileInput, mobileError);
                }

                // Submits only when the field holds exactly the number the last code was requested
                // for. If the number was edited after sending, the else branch flags it. If no
                // code was ever requested, newMobile is null, both conditions fail and this block
                // does nothing.
                if (!TextUtils.isEmpty(mobileInput.getText()) && mobileInput.getText().equals(newMobile)
                        && !TextUtils.isEmpty(mobileInput.getText())) {
                    verifyCode = codeInput.getText();
                    codeInput.setShowTipIcon(false);
                    mobileInput.setShowTipIcon(false);
                    BindMobileChangeFragment.this.dismissPopup();

                    // 延迟500ms隐藏软键盘
                    new Timer().schedule(new TimerTask() {

                        @Override
                        public void run() {
                            hideSoftInput();
                            hideSoftInput();
                        }
                    }, 500);

                    // Removing first leaves at most one pending submit, so a double tap queues a
                    // single bind; 3 is MSG_SUBMIT_BIND.
                    requestHandler.removeMessages(3);
                    requestHandler.sendEmptyMessage(3);
                } else if (!TextUtils.isEmpty(mobileInput.getText()) && !TextUtils.isEmpty(newMobile)
                        && !mobileInput.getText().equals(newMobile)) {
                    mobileInput.setShowTipIcon(true);
                    mobileError = "请填写有效的手机号码";
                    showPopupText(mobileInput, mobileError);
                }
                mobileInput.clearFocus();
                codeInput.clearFocus();
            }
        });

        // 为再次发送按钮绑定点击监听
        resendButton = (Button) findView(ResourceIds.Id.code_again_btn);
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasFirstSend = firstSend;
                CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.CLICK_SEND_CODE));
                // newMobile is overwritten before the network and format checks, so even a
                // rejected tap changes the number a later submit is compared with.
                newMobile = mobileInput.getText().toString();
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    showToast(ResourceIds.StringRes2.kg_no_network);
                } else {
                    if (!TextUtils.isEmpty(mobileInput.getText()) && mobileInput.getText().length() == 11
                            && isDigitsOnly(mobileInput.getText())) {
                        // The record is told of the click here; its onSendCodeStart call follows
                        // later, in startCountdown.
                        BindMobileCodeSendRecord.getInstance().onSendCodeClicked();
                        requestHandler.removeMessages(2);
                        // 2 is MSG_CHECK_MOBILE; removing first keeps repeated taps from queuing
                        // several sends.
                        requestHandler.sendEmptyMessage(2);
                    } else {
                        mobileInput.setShowTipIcon(true);
                        mobileError = "请填写有效的手机号码";
                        showPopupText(mobileInput, mobileError);
                    }
                }
            }
        });

        // Both input containers take the skin's message-box color so they match the current theme.
        int bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        this.findView(ResourceIds.Id.kg_reg_mobile_container).setBackgroundColor(bgColor);
        this.findView(ResourceIds.Id.kg_reg_by_mobile_code_edt_container).setBackgroundColor(bgColor);
    }

    /**
     * A single onClick(View) satisfies both ClickableSpan and OnClickListener and forwards to the
     * wrapped listener. updateDrawState does not call super, so the default underline and link
     * color are not applied and the ForegroundColorSpan color shows.
     */
    private class LinkSpan extends ClickableSpan implements OnClickListener {

        public LinkSpan(OnClickListener listener) {
            this.clickListener = listener;
        }

        private final OnClickListener clickListener;

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    }

    private void setupHelpText() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString helpCenter = new SpannableString("查看帮助中心");
        // Only the link text gets the headline color; the sentence before it keeps the TextView's
        // own color.
        helpCenter.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0,
                helpCenter.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        helpCenter.setSpan(new LinkSpan(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent helpIntent = new Intent(BindMobileChangeFragment.this.getActivity(), AccountBindingHelpActivity.class);
                BindMobileChangeFragment.this.startActivity(helpIntent);

            }
        }), 0, helpCenter.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ssb.append("请输入新手机号，验证成功即可成功更改手机绑定，如果绑定手机遇到问题，请点击");
        ssb.append(helpCenter);

        helpText.setText(ssb);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; the transparent highlight
        // color hides the box normally drawn over a tapped link.
        helpText.setMovementMethod(LinkMovementMethod.getInstance());
        helpText.setHighlightColor(getHostContext().getResources().getColor(ResourceIds.ColorIds.transparent));
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; code on the work looper reaches the views only through it.
     */
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_FAIL:
                    dismissProgressDialog();
                    BindMobileChangeFragment.this.showToast("发送失败，请稍后再试");
                    break;
                case MSG_DISMISS_LOADING:
                    dismissProgressDialog();
                    break;
                case MSG_MOBILE_REGISTERED:
                    // Unlike the send-failure cases, this case leaves any progress dialog as it
                    // is.
                    BindMobileChangeFragment.this.mobileInput.setShowTipIcon(true);
                    mobileError = "手机号已注册";
                    BindMobileChangeFragment.this.showPopupText(mobileInput, mobileError);
                    break;
                case MSG_SEND_LIMIT:
                    dismissProgressDialog();
                    BindMobileChangeFragment.this.showToast("您今天的验证次数用光了，请明天重试");
                    break;
                case MSG_START_SEND:
                    // Clears the mobile tip, then starts the send; the countdown itself appears
                    // only after sendSmsCode gets status 1.
                    mobileInput.setShowTipIcon(false);
                    BindMobileChangeFragment.this.dismissPopup();
                    startCountdown();
                    break;

                case MSG_BIND_SUCCESS:
                    BindMobileChangeFragment.this.showToast("已绑定新手机");
                    // Listeners are told through both a broadcast and an EventBus BindEvent
                    // carrying the new number.
                    BroadcastUtils.dispatch(new Intent("com.zaltatro.android.action.bind_mobile_succ"), true);

                    EventBus.getDefault().post(new BindEvent(103, newMobile));

                    ((BindMobileChangeActivity) BindMobileChangeFragment.this.getActivity()).finish();
                    break;
                case MSG_BIND_FAIL:
                    // submitBindMobile puts the BindResult in obj; the outer else covers a null
                    // result.
                    MobileBindRequest.BindResult result = (MobileBindRequest.BindResult) msg.obj;
                    if (result != null) {
                        // 20021 and 30733 put the error on the code or mobile field, 20020
                        // broadcasts a failure and finishes the fragment, and the other listed
                        // codes show a toast. Unknown codes fall back to the server message, then
                        // to a generic error.
                        if (result.errorCode == 20006) {
                            BindMobileChangeFragment.this.showToast("接口验证失败，请检查");
                        } else if (result.errorCode == 20010) {
                            BindMobileChangeFragment.this.showToast("参数验证错误");
                        } else if (result.errorCode == 20020) {
                            BroadcastUtils.send(new Intent("com.zaltatro.android.action.bind_mobile_fail"));
                            BindMobileChangeFragment.this.finish();
                        } else if (result.errorCode == 20021) {
                            codeInput.setShowTipIcon(true);
                            codeError = "验证码错误，请重新输入";
                            BindMobileChangeFragment.this.showPopupTextWithMargin(BindMobileChangeFragment.this.codeInput, codeError, BindMobileChangeFragment.this.resendButton.getWidth());
                        } else if (result.errorCode == 20015) {
                            BindMobileChangeFragment.this.showToast("验证码发送次数过多，请明天重试");
                        } else if (result.errorCode == 20014) {
                            BindMobileChangeFragment.this.showToast("当前网络环境绑定次数过多，请更换网络环境后重试");
                        } else if (result.errorCode == 30739) {
                            BindMobileChangeFragment.this.showToast("用户原绑定手机号不正确");
                        } else if (result.errorCode == 30733) {
                            BindMobileChangeFragment.this.mobileInput.setShowTipIcon(true);
                            mobileError = "手机号已被占用，请修改后重试";
                            BindMobileChangeFragment.this.showPopupText(mobileInput, mobileError);
                        } else if (!TextUtils.isEmpty(result.message)) {
                            showToast(result.message);
                        } else {
                            showToast("系统错误，请稍后重试");
                        }
                    } else {
                        showToast("系统错误，请稍后重试");
                    }
                    break;
            }
        }
    };

    // requestHandler 的消息类型
    private final int MSG_SEND_CODE = 1;
    private final int MSG_CHECK_MOBILE = 2;
    private final int MSG_SUBMIT_BIND = 3;

    /**
     * Built on getWorkLooper(), so sendSmsCode and submitBindMobile, which block on network calls,
     * run there and report back through resultHandler.
     */
    Handler requestHandler = new Handler(getWorkLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_CODE:
                    sendSmsCode();
                    break;
                case MSG_CHECK_MOBILE:
                    onCodeVerified(BindMobileChangeFragment.this.mobileInput.getText());
                    break;
                case MSG_SUBMIT_BIND:
                    submitBindMobile();
                    break;
            }
        }
    };

    /**
     * Makes no request of its own: posting MSG_START_SEND hands control back to resultHandler,
     * which clears the mobile tip and calls startCountdown.
     */
    private void onCodeVerified(String code) {
        BindMobileChangeFragment.this.resultHandler.removeMessages(this.MSG_START_SEND);
        BindMobileChangeFragment.this.resultHandler.sendEmptyMessage(this.MSG_START_SEND);
    }

    /**
     * Seconds left on the resend button, changed only by countdownHandler and reset to 31 after
     * the last tick, so each countdown starts from 31.
     */
    int countdown2 = countdownTotal;

    /**
     * Shows no countdown itself: it records the send start and queues message 1 (MSG_SEND_CODE) on
     * the work looper.
     */
    public void startCountdown() {
        BindMobileCodeSendRecord.getInstance().onSendCodeStart();
        requestHandler.removeMessages(1);
        requestHandler.sendEmptyMessage(1);
    }

    public void sendSmsCode() {
        // A new token is made on every send attempt, before the API call and whatever its outcome.
        requestToken = AccountUtils.createRequestToken();
        MobileCodeApi api = new MobileCodeApi();
        // Blocking network call, run on requestHandler's looper.
        Account result = api.sendCode(newMobile, 2);
        // Accepted outcomes are status 1, or status 0 with error 101; status 1 starts the timer
        // and shows a toast, while 0 with 101 passes this check but does nothing. Status 0 with
        // error 20015 posts MSG_SEND_LIMIT, and every other outcome, including a null result,
        // posts MSG_SEND_FAIL.
        if (result == null || !(result.getStatus() == 1 || (result.getStatus() == 0 && result.getErrorCode() == 101))) {
            if (result != null && result.getStatus() == 0) {
                if (result != null && result.getErrorCode() == 20015) {
                    resultHandler.removeMessages(BindMobileChangeFragment.this.MSG_SEND_LIMIT);
                    resultHandler.sendEmptyMessage(BindMobileChangeFragment.this.MSG_SEND_LIMIT);
                } else {
                    resultHandler.removeMessages(BindMobileChangeFragment.this.MSG_SEND_FAIL);
                    resultHandler.sendEmptyMessage(BindMobileChangeFragment.this.MSG_SEND_FAIL);
                }
            } else {
                resultHandler.removeMessages(BindMobileChangeFragment.this.MSG_SEND_FAIL);
                resultHandler.sendEmptyMessage(BindMobileChangeFragment.this.MSG_SEND_FAIL);
            }
        } else {
            if (result.getStatus() == 1) {
                startCountdownTimer();
                BindMobileChangeFragment.this.showToast("我们已向手机号码" + newMobile + " 发送了一条验证短信");
                // Only a status of 1 gets here; the 0-with-101 case leaves firstSend unchanged.
                firstSend = false;
            }
        }
    }

    private void submitBindMobile() {
        // Runs on requestHandler's looper; user id, token, both numbers, authKey and verifyCode
        // all go into one bind call.
        UserVipHelper.getLoginInfo();
        showLoading("正在加载");
        MobileBindRequest authReq = new MobileBindRequest();
        // Prefixing the empty string turns the user id into the String that bind takes.
        MobileBindRequest.BindResult result = authReq.bind("" + UserVipHelper.getUserId(), originalMobile,
                newMobile, authKey, verifyCode, UserVipHelper.getToken());

        // On status 1 the new number is saved in settings under user_bind_phone and in
        // UserVipHelper before success is posted, so both hold it by the time the screen finishes.
        if (result.status == 1) {
            CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.BIND_MOBILE_SUCCESS));
            CommonSettingPrefs.getInstance().putString("user_bind_phone", newMobile);
            UserVipHelper.setBindPhone(newMobile);
            resultHandler.sendEmptyMessage(BindMobileChangeFragment.this.MSG_BIND_SUCCESS);
        } else {
            Message msg = new Message();
            msg.what = MSG_BIND_FAIL;
            msg.obj = result;
            resultHandler.sendMessage(msg);
        }
        // Closes the loading dialog whatever the result, because neither the success case nor the
        // failure case of resultHandler does.
        dismissProgressDialog();
    }

    /**
     * The latest tick timer; cancelled at the final tick and in onDestroyView.
     */
    Timer countdownTimer3;
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Worked ticks: 31 becomes 30 and shows "30秒", and so on until 2 becomes 1 and shows
            // "1秒". The next tick sees 1, resets, enables the button and cancels the timer, about
            // 30 seconds after the send.
            if (countdown2 > 1) {
                countdown2--;
                resendButton.setEnabled(false);
                resendButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                SpannableString ss = new SpannableString(countdown2 + "秒");
                ss.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0,
                        String.valueOf(countdown2).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                resendButton.setText(ss);
            } else if (countdown2 == 1) {
                // The literal 31 matches countdownTotal. This branch also re-enables codeInput.
                countdown2 = 31;
                resendButton.setText("重新发送");
                resendButton.setEnabled(true);
                codeInput.setEnabled(true);
                resendButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                if (countdownTimer3 != null) {
                    countdownTimer3.cancel();
                }
            }
        }
    };

    /**
     * The first tick fires at once and then every 1000 ms on the Timer thread. Each tick only
     * posts message 1 to countdownHandler, removing any unhandled one first so ticks never pile
     * up.
     */
    private void startCountdownTimer() {
        countdownTimer3 = new Timer();
        countdownTimer3.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

}

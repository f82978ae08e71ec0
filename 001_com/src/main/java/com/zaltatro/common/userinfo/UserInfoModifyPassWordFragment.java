/*
 * Runs a change-password screen in two modes: the old password or, for low-risk users, an SMS code
 * is checked, and then a new password is entered twice. Input checks run as the user types, on
 * focus changes and on submit. Each failure shows a popup tip beside the field and records which
 * tip resource is showing. A passing submit posts message 1 to passwordHandler, which calls the
 * modify or reset protocol and reports back to resultHandler as message 2, 3 or 7. Password text
 * is passed through xorDecode with the per-screen pwdKey before it is sent, and the *Xor checks
 * take that key too.
 */
package com.zaltatro.common.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.userCenter.UserCenterHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.AccountRouter;
import com.zaltatro.common.useraccount.app.BaseMobileCodeFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.entity.AccountEvent;
import com.zaltatro.common.useraccount.entity.ThirdPartyAccount;
import com.zaltatro.common.useraccount.keyboard.KeyboardTouchListener;
import com.zaltatro.common.useraccount.keyboard.KeyboardTransformationMethod;
import com.zaltatro.common.useraccount.keyboard.KeyboardUtil;
import com.zaltatro.common.useraccount.login.MobileCodeApi;
import com.zaltatro.common.useraccount.login.ModifyPwdProtocol;
import com.zaltatro.common.useraccount.login.ResetPwdMobileProtocol;
import com.zaltatro.common.useraccount.login.RetrievePwdProtocol;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.widget.CheckPasswordImageView;
import com.zaltatro.common.useraccount.event.UserInfoEvent;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserInfoModifyPassWordFragment extends CommonBaseAccountFragment {
    /**
     * Start value of the countdown. Each tick decrements first, so the button shows 30 down to 1
     * before it resets.
     */
    private static int COUNTDOWN_SECONDS = 31; //倒计时总时间/秒
    View.OnClickListener retrieveByMailListener; //找回密码
    private KGInputEditText currentPwdEdit, newPwdEdit, confirmPwdEdit;
    private Handler resultHandler = null;
    private PasswordChangeHandler passwordHandler = null;
    private int currentPwdTipRes, newPwdTipRes;
    boolean fromMainNavi;
    boolean isLowRisk; //是否是低风险用户
    /**
     * Key shared by the custom keyboard, both show-password toggles, and every xorDecode and *Xor
     * check. A value of 0 means no key has been drawn yet, which onActivityCreated tests for.
     */
    private int pwdKey;
    /** The key of the current code request; the verify page gets the same one. */
    private String aesKey;
    String verifyMobile = ""; //验证码的手机号
    String userName; //用户名
    boolean comeFromRetrievePwd; //是否从找回密码页面跳转过来
    private boolean isActive = true;
    private SkinButtonCornerView submitButton;
    private CheckPasswordImageView oldPwdToggle, newPwdToggle;
    TextView toastText;
    TextView tipsText, retrieveByMailText; //提示文案；找回密码邮箱框
    View.OnClickListener sendCodeClickListener;
    Button sendCodeButton;
    boolean hasSendEmail; //是否已经发送了邮件
    View resetCompleteLayout,
            modifyPwdContainer;
    String titleName; //安全验证页面的title显示
    View codeAgainLine; //重新获取验证码的线
    String userEmail;
    Subscription sendCodeSubscription, sendMailSubscription;//订阅的引用
    Timer countdownTimer; //定时器

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.Layout2.kg_userinfo_modify_password_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.onCreate(savedInstanceState);

        if (pwdKey == 0) {
            // The key is drawn here: nextInt(125) returns 0 to 124, so the key is 1 to
            // 125. The same pwdKey goes to the toggles, the keyboard and every CodeUtils and
            // xorDecode call, so it has to be set before initViews and initKeyboard run.
            pwdKey = new Random().nextInt(125) + 1; //1-125，不能为0
        }
        // Must run before initViews, because initViews gives sendCodeClickListener to the send
        // button; in the other order the button would get null.
        initSendCodeListener();
        initViews();
        getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                finish();
            }
        });
        // resultHandler is built with no looper, so it binds to the thread running
        // onActivityCreated, the fragment's main thread, where its view updates are allowed.
        // passwordHandler makes the protocol calls on the looper from getWorkLooper and reports
        // back through resultHandler.
        passwordHandler = new PasswordChangeHandler(getWorkLooper());
        resultHandler = new ResultHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the lookup is dropped and toastText keeps its previous value.
            toastText = (TextView) findView(ResourceIds.Id.toast_tv2);
        } catch (Exception e) {
        }
    }

    private void initSendCodeListener() {
        sendCodeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the click does nothing: no countdown starts and no request is
                // made.
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    return;
                }

                startCountdown(); //先开始倒计时，再请求验证码
                requestVerifyCode();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the tick source first and then drops queued ticks, so no message reaches
        // sendCodeButton after destruction. The Rx subscriptions are also unsubscribed so their
        // main-thread callbacks don't run.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }

        if (sendCodeSubscription != null) {
            sendCodeSubscription.unsubscribe();
        }

        if (sendMailSubscription != null) {
            sendMailSubscription.unsubscribe();
        }

        // The window belongs to the host activity, so the flag would otherwise stay on for
        // whatever the activity shows next.
        getHostActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** 开始倒计时 */
    private void startCountdown() {
        countdownTimer = new Timer();
        // The first tick fires at once and then every 1000 ms on the Timer's own thread. The work
        // is handed to countdownHandler because the button may only be touched from the thread
        // that handler runs on.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Dropping any tick still queued keeps at most one pending message, so a late tick
                // doesn't decrement twice.
                countdownHandler.removeMessages(1);
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * Trace from 31: the first tick makes it 30 and shows "30秒". The thirtieth tick reaches 1. The
     * next tick sees 1, resets to 31, re-enables the button and cancels the timer. Because the
     * button stays disabled the whole time, clicks can't reach startCountdown again until the
     * reset.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdownSeconds > 1) {
                countdownSeconds--;
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_DISABLE_TEXT));
                SpannableString spannableString = new SpannableString(countdownSeconds + "秒");
                // Colours only the digits. For "30秒" the span covers indices 0 to 2, and for "9秒"
                // only index 0.
                spannableString.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)), 0, String.valueOf(countdownSeconds).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sendCodeButton.setText(spannableString);
            } else if (countdownSeconds == 1) {
                // Resetting here lets the next startCountdown begin from the full count again.
                countdownSeconds = COUNTDOWN_SECONDS; //重置倒计时
                sendCodeButton.setText("重新发送");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
                countdownTimer.cancel();
            }
        }
    };
    int countdownSeconds = COUNTDOWN_SECONDS; //倒计时/秒

    /** 向手机发送验证码 */
    public void requestVerifyCode() {
        // sendCode runs on an io thread and the result is handled on the main thread. The
        // subscription is kept so onDestroy can cancel a pending reply.
        sendCodeSubscription = Observable.just(verifyMobile).subscribeOn(Schedulers.io()).map(new Func1<String, Account>() {
            @Override
            public Account call(String mobile) {
                return new MobileCodeApi().sendCode(mobile, 3);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Account>() {
            @Override
            public void call(Account account) {
                // && binds tighter than ||, so success is status 1, or status 0 with error 101.
                // Both stay silent.
                if (account != null && (account.getStatus() == 1 || account.getStatus() == 0 && account.getErrorCode() == 101)) {
                    //发送成功，无需提示
                } else if (account != null && account.getStatus() == 0) {
                    // Status 0 with 20015 gets the daily-limit toast. Any other status 0, a null
                    // account or another status gets the generic failure toast.
                    if (account != null && account.getErrorCode() == 20015) {
                        ToastUtils.show(getHostActivity(), "您今天的验证次数用光了，请明天重试");
                    } else {
                        ToastUtils.show(getHostActivity(), "发送验证码失败，请稍后再试");
                    }
                } else {
                    ToastUtils.show(getHostActivity(), "发送验证码失败，请稍后再试");
                }
            }
        });
    }

    private void initViews() {
        Bundle argument = getArguments();
        // With no arguments every field keeps its initializer. verifyMobile and userName stay "",
        // the booleans stay false and the mode is old-password.
        if (argument != null) {
            fromMainNavi = argument.getBoolean("fromMainNaviFrgment", false);
            isLowRisk = argument.getBoolean("is_low_risk", false);
            verifyMobile = argument.getString("verify_mobile", "");
            userEmail = argument.getString("user_email", null);
            titleName = argument.getString("title_name", null);
            hasSendEmail = argument.getBoolean("has_send_email", false);
            comeFromRetrievePwd = argument.getBoolean("come_from_retrive_pwd", false);
            userName = argument.getString("user_name", "");
        }
        // A missing or empty title_name falls back to the default modify-password title.
        if (TextUtils.isEmpty(titleName)) {
            setTitleText(getString(ResourceIds.StringRes2.kg_userinfo_modify_pwd_title));
        } else {
            setTitleText(titleName);
        }

        resetCompleteLayout = findView(ResourceIds.Id.kg_reset_complete_layout);
        modifyPwdContainer = findView(ResourceIds.Id.kg_modify_pwd_container);

        Button complete = (Button) findView(ResourceIds.Id.kg_reset_complete_back);
        currentPwdEdit = (KGInputEditText) findView(ResourceIds.Id.userinfo_current_pwd_edit);
        newPwdEdit = (KGInputEditText) findView(ResourceIds.Id.userinfo_new_pwd_edit);
        confirmPwdEdit = (KGInputEditText) findView(ResourceIds.Id.kg_change_mobile_verifypwd);
        submitButton = (SkinButtonCornerView) findView(ResourceIds.Id.usering_modify_pwd_btn);
        oldPwdToggle = (CheckPasswordImageView) findView(ResourceIds.Id.kg_old_pwd_show);
        // The toggles get the same key as the keyboard, so the text they reveal matches what the
        // keyboard encoded.
        oldPwdToggle.setPwdKey(pwdKey);
        codeAgainLine = findView(ResourceIds.Id.code_again_btn_line);
        sendCodeButton = (Button) findView(ResourceIds.Id.modify_password_send_code);
        newPwdToggle = (CheckPasswordImageView) findView(ResourceIds.Id.kg_new_pwd_show);
        newPwdToggle.setPwdKey(pwdKey);
        tipsText = (TextView) findView(ResourceIds.Id.kg_modify_pwd_tips);
        retrieveByMailText = (TextView) findView(ResourceIds.Id.kg_retrieve_by_mail);

        currentPwdEdit.getEditText().requestFocus();
        setOldPwdMode(isLowRisk);
        initRetrieveByMail();
        // In low-risk mode the first field takes the SMS code, capped at 10 characters. The
        // countdown starts at once, matching tipsText, which says the SMS was already sent.
        if (isLowRisk) {
            currentPwdEdit.getEditText().setHint("请输入验证码");
            currentPwdEdit.setLeftText("验证码");
            currentPwdEdit.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

            startCountdown();
        } else {
            currentPwdEdit.setPassword(true);
        }

        updateTipText();
        // oldPwdToggle controls all three fields, while newPwdToggle controls only the two
        // new-password fields and only in code mode. setOldPwdMode shows just one of the two
        // toggles.
        oldPwdToggle.setInputEditText(newPwdEdit, confirmPwdEdit, currentPwdEdit);
        if (isLowRisk) {
            newPwdToggle.setInputEditText(newPwdEdit, confirmPwdEdit);
        }
        sendCodeButton.setOnClickListener(sendCodeClickListener);
        currentPwdEdit.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The code field uses the system keyboard, because initKeyboard attaches the
                // custom one only in password mode. So any open custom keyboard is closed when
                // this field gains focus.
                if (isLowRisk && hasFocus && keyboardHelper != null) {
                    keyboardHelper.hideKeyboard();
                    keyboardHelper.hideKeyboardLayout();
                    keyboardHelper.restoreLayout();
                }

                // Gaining focus while an error icon shows re-shows the tip and empties the field
                // so the value is retyped.
                if (hasFocus && currentPwdEdit.isShowTipIcon()) {
                    showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                    currentPwdEdit.setText("");
                } else if (TextUtils.isEmpty(currentPwdEdit.getText()) && isLowRisk) {
                    currentPwdEdit.setShowTipIcon(true);
                    currentPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_code_err;
                    showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                } else if (!isLowRisk && (currentPwdEdit.getText().length() > 16 || currentPwdEdit.getText().length() < 6 || CodeUtils.containsChineseXor(currentPwdEdit.getText(), pwdKey))) {
                    // In password mode the old password must be 6 to 16 characters with no
                    // Chinese: 5 or 17 characters shows the error, while 6 passes.
                    currentPwdEdit.setShowTipIcon(true);
                    currentPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
                    showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                }
            }
        });
        currentPwdEdit.setPassword(false);
        currentPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!TextUtils.isEmpty(text)) {
                    // In password mode the tip clears only once the text becomes valid, and not
                    // while oldPwdToggle is showing plain text. In code mode any non-empty text
                    // clears it.
                    if (currentPwdEdit.isShowTipIcon() && !isLowRisk) {
                        if (oldPwdToggle.isShowingText()) {
                            return;
                        }
                        if (!(text.length() > 16 || text.length() < 6 || CodeUtils.containsChineseXor(text, pwdKey))) {
                            currentPwdEdit.setShowTipIcon(false);
                            dismissPopup();
                        }
                    } else if (currentPwdEdit.isShowTipIcon() && isLowRisk) {
                        currentPwdEdit.setShowTipIcon(false);
                        dismissPopup();
                    }
                }
            }
        });
        newPwdEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                checkPasswordOnFocus(newPwdEdit, hasFocus);
                if (hasFocus) {
                    // These fields are typed with the custom keyboard, so the system soft input is
                    // hidden when they gain focus.
                    accountActivity.hideSoftInput();
                }
            }
        });
        newPwdEdit.setPassword(true);
        newPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // While either toggle shows plain text, typing checks are skipped.
                if (oldPwdToggle.isShowingText() || newPwdToggle.isShowingText()) {
                    return;
                }
                checkPasswordText(newPwdEdit, text);
            }
        });
        confirmPwdEdit.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                checkPasswordOnFocus(confirmPwdEdit, hasFocus);
                if (hasFocus) {
                    accountActivity.hideSoftInput();
                }
            }
        });
        confirmPwdEdit.setPassword(true);
        confirmPwdEdit.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (oldPwdToggle.isShowingText() || newPwdToggle.isShowingText()) {
                    return;
                }
                checkPasswordText(confirmPwdEdit, text);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure, so exactly one
                // tip shows per click. The order is: empty current, empty new, empty confirm,
                // length or Chinese, the isXorDecodedNotEmpty tip, the isXorDecodedNonEmpty tip,
                // then mismatch.
                if (TextUtils.isEmpty(currentPwdEdit.getText())) {
                    currentPwdEdit.setShowTipIcon(true);
                    if (isLowRisk) {
                        currentPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_curr_code_hint;
                    } else {
                        currentPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_curr_hint;
                    }
                    showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                } else if (TextUtils.isEmpty(newPwdEdit.getText())) {
                    newPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_new_hint;
                    showNewPwdTip(newPwdEdit, newPwdTipRes);
                } else if (TextUtils.isEmpty(confirmPwdEdit.getText())) {
                    confirmPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_reg_input_pwd_again;
                    showNewPwdTip(confirmPwdEdit, newPwdTipRes);
                } else if (newPwdEdit.getText().length() > 16 || newPwdEdit.getText().length() < 6 || CodeUtils.containsChineseXor(newPwdEdit.getText(), pwdKey)) {
                    // On submit, new passwords are held to 6 to 16 characters with no Chinese.
                    newPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_err;
                    showNewPwdTip(newPwdEdit, newPwdTipRes);
                } else if (isXorDecodedNotEmpty(newPwdEdit.getText(), pwdKey)) {
                    newPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart_new;
                    showNewPwdTip(newPwdEdit, newPwdTipRes);
                } else if (isXorDecodedNonEmpty(newPwdEdit.getText(), pwdKey)) {
                    newPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_err_new;
                    showNewPwdTip(newPwdEdit, newPwdTipRes);
                } else if (!confirmPwdEdit.getText().equals(newPwdEdit.getText())) {
                    confirmPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_reg_pwd_different;
                    showNewPwdTip(confirmPwdEdit, newPwdTipRes);
                } else {
                    newPwdEdit.getEditText().clearFocus();
                    // The check inside checkRepeatAndSubmit is the one that just returned false
                    // above. When it returns false again, isLowRiskPass true leads to message 6
                    // and submission.
                    checkRepeatAndSubmit(newPwdEdit.getText(), true);
                }
            }
        });
        // This button sits in resetCompleteLayout, which is shown only by result message 7.
        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new UserInfoEvent(1));
                finish();
            }
        });

        int bgColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        findView(ResourceIds.Id.userinfo_current_pwd_edit_container).setBackgroundColor(bgColor);

        // Needs getView(), so it can only run after onCreateView has returned; onActivityCreated
        // meets that.
        initKeyboard();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initKeyboard() {
        // Assumes the root of the inflated layout is a LinearLayout that holds the ScrollView
        // sv_main.
        LinearLayout startLayout = (LinearLayout) getView();
        ScrollView contentLayout = startLayout.findViewById(ResourceIds.Id.sv_main);
        keyboardHelper = new KeyboardUtil(getHostActivity(), startLayout, contentLayout);
        keyboardHelper.setPwdKey(pwdKey);
        // In code mode the first field keeps the system keyboard, so the SMS code is sent as typed
        // without xorDecode.
        if (!isLowRisk) {
            //触摸时弹出自定义键盘
            currentPwdEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
            currentPwdEdit.getEditText().setTransformationMethod(new KeyboardTransformationMethod());
            ViewUtils.disableSystemMenu(currentPwdEdit.getEditText());
        }
        // Both new-password fields always get the custom keyboard, the key-based transformation
        // and a disabled system menu.
        newPwdEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
        confirmPwdEdit.getEditText().setOnTouchListener(new KeyboardTouchListener(keyboardHelper, 6, -1, null));
        newPwdEdit.getEditText().setTransformationMethod(new KeyboardTransformationMethod());
        confirmPwdEdit.getEditText().setTransformationMethod(new KeyboardTransformationMethod());
        ViewUtils.disableSystemMenu(newPwdEdit.getEditText());
        ViewUtils.disableSystemMenu(confirmPwdEdit.getEditText());
        oldPwdToggle.setKeyboardUtil(keyboardHelper);
        newPwdToggle.setKeyboardUtil(keyboardHelper);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of Back while the custom keyboard shows only closes it and consumes the
        // event. Repeats and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboardHelper.isShowing) {
                keyboardHelper.hideKeyboard();
                keyboardHelper.hideKeyboardLayout();
                keyboardHelper.restoreLayout();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else
            return super.onKeyDown(keyCode, event);
    }

    /** 初始化邮箱找回入口 */
    private void initRetrieveByMail() {
        // The mail entry is shown only when an email was passed in the arguments.
        if (!TextUtils.isEmpty(userEmail)) {
            retrieveByMailText.setVisibility(View.VISIBLE);
        } else {
            retrieveByMailText.setVisibility(View.GONE);
        }
        retrieveByMailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a mail was already sent, the verify page opens directly with the current
                // aesKey, and no new request is made.
                if (hasSendEmail) {
                    Bundle argument = new Bundle();
                    argument.putBoolean("hasSendSMSCode", true);
                    argument.putString("mobile", verifyMobile);
                    argument.putString("mail", userEmail);
                    argument.putBoolean("hasSendEmail", hasSendEmail);
                    argument.putString("username", userName);
                    argument.putString("aeskey", aesKey);
                    argument.putBoolean("hasSendEmail", true);
                    AccountRouter.openVerify(accountActivity, argument);
                } else {
                    // Otherwise a mail is requested first, and sendEmailCode opens the verify page
                    // on success.
                    sendEmailCode(userName, true);
                }
            }
        };
        retrieveByMailText.setOnClickListener(retrieveByMailListener);
    }

    /**
     * 设置旧密码的验证模式
     *
     * @param isShowCode 是否采用验证码作为旧密码的验证方式
     */
    private void setOldPwdMode(boolean isShowCode) {
        // Exactly one of the old-password toggle and the code controls shows, which is what
        // showCurrentPwdTip measures for its margin.
        if (isShowCode) { //使用验证码验证
            codeAgainLine.setVisibility(View.VISIBLE);
            sendCodeButton.setVisibility(View.VISIBLE);
            newPwdToggle.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.VISIBLE);
            oldPwdToggle.setVisibility(View.GONE);
        } else { //使用旧密码验证
            codeAgainLine.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.GONE);
            newPwdToggle.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            oldPwdToggle.setVisibility(View.VISIBLE);
        }
    }

    /** 发送邮箱验证码 */
    public void sendEmailCode(final String username, final boolean hasSmsCode) {
        // The dialog can't be cancelled by the user and is dismissed only by the reply callback
        // below.
        showCannotCancelProgressDialog();
        // A new key is drawn for each request and kept in the field, so the mail entry can pass
        // the same key later.
        aesKey = AccountUtils.generateKey();
        sendMailSubscription = Observable.just(username).subscribeOn(Schedulers.io()).map(new Func1<String, ThirdPartyAccount>() {
            @Override
            public ThirdPartyAccount call(String s) {
                RetrievePwdProtocol protocol = new RetrievePwdProtocol();
                int type = RetrievePwdProtocol.TYPE_USERNAME_RETRIEVE;
                return protocol.retrievePwd(s, aesKey, type);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ThirdPartyAccount>() {

            @Override
            public void call(ThirdPartyAccount account) {
                dismissProgressDialog2();
                if ((account != null) && (account.getStatus() == 1)) {
                    // Status 1 with no remaining tries gets the limit toast and doesn't open the
                    // verify page.
                    if (account.getRemainTimes() == 0) {
                        showToast("您今天的邮箱验证次数用光了，请明天重试");
                    } else {
                        // The verify page gets the reply's openId as mobile and its nickname as
                        // mail, plus the code and the key used for this request.
                        Bundle bd = new Bundle();
                        bd.putString("username", username);
                        bd.putString("mobile", account.getOpenId());
                        bd.putString("code", account.getCode());
                        bd.putString("aeskey", aesKey);
                        bd.putString("mail", account.getNickname());
                        bd.putBoolean("hasSendEmail", true);
                        bd.putBoolean("hasSendSMSCode", hasSmsCode);
                        AccountRouter.openVerify(accountActivity, bd);
                        showToast("已重新发送邮件，请查收");
                    }
                } else if ((account != null) && (account.getStatus() == 0)) {
                    // A null account only dismisses the dialog, with no toast.
                    showToast("发送失败，请稍后再试");
                }
            }
        });
    }

    private void checkRepeatAndSubmit(final String newPassword, final boolean isLowRiskPass) {
        // Message 6 submits. Message 4 shows the err_new tip on the new field. Message 5 matches
        // no case in ResultHandler, so the focus-time path only ever shows a tip.
        if (!isXorDecodedNonEmpty(newPassword, pwdKey)) {
            if (isLowRiskPass) {
                resultHandler.sendEmptyMessage(6);
            } else {
                resultHandler.sendEmptyMessage(5);
            }
        } else {
            resultHandler.sendEmptyMessage(4);
        }

    }

    /** 验证通过后提交密码修改 */
    protected void submitPasswordChange() {
        // Without a network, submit returns quietly and no dialog is shown.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        showCannotCancelProgressDialog();
        // Removing a queued 1 first keeps at most one protocol call pending, even after rapid
        // submits.
        passwordHandler.removeMessages(1);
        passwordHandler.sendEmptyMessage(1);
    }

    public void showNewPwdTip(View v, final int errRes) {
        if (isLowRisk) {
            // In code mode the tip is pushed left by the width of newPwdToggle, which is visible
            // only in that mode.
            showPopupResWithMargin(v, errRes, newPwdToggle.getWidth());
        } else {
            showPopupRes(v, errRes);
        }
    }

    public void showCurrentPwdTip(View v, final int errRes) {
        if (isLowRisk) {
            // The margin clears the control at the field's right edge: the send button in code
            // mode and the old-password toggle otherwise.
            showPopupResWithMargin(v, errRes, sendCodeButton.getWidth());
        } else {
            showPopupResWithMargin(v, errRes, oldPwdToggle.getWidth());
        }
    }

    /**
     * Runs on the thread that created it, the main thread, and turns result codes into UI. Code 2
     * is success, 3 is failure with arg1 as the server code, 4 is a new-password tip, 6 submits
     * and 7 shows the reset-complete view.
     */
    class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    dismissProgressDialog2();
                    CommonServiceUtil2.sendTraceTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.MODIFY_PASSWORD_SUCCESS));
                    showDefaultToast("密码修改成功,请重新登录");
                    // When opened from main navigation, only an EventBus result is posted.
                    // Otherwise the stored login is rewritten, the user center is reset and the
                    // login screen opens.
                    if (fromMainNavi) {
                        EventBus.getDefault().post(new AccountEvent.ModifyResult(true));
                    } else {
                        Intent intent = new Intent("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS");
                        intent.putExtra("is_modify_password", true);
                        BroadcastUtils.send(intent);
                        LoginHelper.getInstance().saveUserInfo(UserVipHelper.getUserName(), "", UserVipHelper.getLoginUserId(), null);
                        UserCenterHelper.reset();

                        KGSystemUtil.startLoginFragment(getHostActivity(), false, false);
                    }
                    finish();
                    break;
                case 3:
                    dismissProgressDialog2();
                    Object obj = msg.obj;
                    // Server code 30730 or 300731 marks the old-password field, and 20021 marks
                    // the code field. Any other code shows msg.obj as a toast when it is a
                    // non-empty string, or else the generic toast.
                    if (30730 == msg.arg1 || 300731 == msg.arg1) {  //旧密码错误
                        currentPwdEdit.setShowTipIcon(true);
                        currentPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_error;
                        showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                    } else if (20021 == msg.arg1) { //验证码错误
                        currentPwdEdit.setShowTipIcon(true);
                        currentPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_mobile_code_error;
                        showCurrentPwdTip(currentPwdEdit, currentPwdTipRes);
                    } else if (obj != null) {
                        String info = (String) obj;
                        if (!TextUtils.isEmpty(info)) {
                            showToast(info);
                        } else {
                            showToast("请求失败，请稍后再试");
                        }
                    } else {
                        showToast("请求失败，请稍后再试");
                    }
                    break;
                case 4:
                    // Sent by checkRepeatAndSubmit when its check is true.
                    newPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_err_new;
                    showNewPwdTip(newPwdEdit, newPwdTipRes);
                    break;
                case 6: //验证通过后提交密码修改
                    submitPasswordChange();
                    break;
                case 7: //从找回密码跳转过来
                    dismissProgressDialog2();
                    hideInput();
                    // Swaps the form for the completion layout instead of closing, when opened
                    // from password retrieval.
                    resetCompleteLayout.setVisibility(View.VISIBLE);
                    modifyPwdContainer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    private class PasswordChangeHandler extends Handler {
        public PasswordChangeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Only message 1 does any work, and it makes a blocking network call on this handler's
            // looper.
            if ((message.what == 1)) {

                if (isLowRisk) { //找回密码
                    // submitPasswordChange sends an empty message, so obj is null and smsCode is
                    // null on that path.
                    String smsCode = message.obj instanceof String ? (String) message.obj : null;
                    // Resets by mobile number with the new password decoded with pwdKey and the
                    // code as typed. The final 3 matches the value passed to sendCode in
                    // requestVerifyCode.
                    ResetPwdMobileProtocol.ResetPwdMobileResponse response = new ResetPwdMobileProtocol().resetPwdMobile(verifyMobile, xorDecode(newPwdEdit.getText(), pwdKey),
                            currentPwdEdit.getText(), smsCode, 3);
                    if ((response != null) && (response.status == 1)) {
                        // Success leads to 7 when opened from password retrieval, or to 2
                        // otherwise.
                        if (comeFromRetrievePwd) {
                            resultHandler.removeMessages(7);
                            resultHandler.sendEmptyMessage(7);
                        } else {
                            resultHandler.removeMessages(2);
                            resultHandler.sendEmptyMessage(2);
                        }
                    } else if ((response != null) && (response.status == 0)) {
                        // Failures in code mode carry only the error code and no text, so unknown
                        // codes show the generic toast.
                        sendErrorMessage(response.errorCode);
                    } else {
                        resultHandler.removeMessages(3);
                        resultHandler.sendEmptyMessage(3);
                    }
                } else { //修改密码
                    // Both passwords are decoded with pwdKey before being sent.
                    ModifyPwdProtocol.ModifyPwdResponse response = ModifyPwdProtocol.modifyPwd(
                            xorDecode(currentPwdEdit.getText(), pwdKey),
                            xorDecode(newPwdEdit.getText(), pwdKey));
                    if ((response != null) && (response.status == 1)) {
                        resultHandler.removeMessages(2);
                        resultHandler.sendEmptyMessage(2);
                    } else if ((response != null) && (response.status == 0)) {
                        // Server data goes in obj and the code in arg1, so ResultHandler can show
                        // the server's text or mark the old-password field.
                        Message msgErr = new Message();
                        msgErr.obj = response.data;
                        msgErr.arg1 = response.errorCode;
                        msgErr.what = 3;
                        resultHandler.removeMessages(3);
                        resultHandler.sendMessage(msgErr);
                    } else {
                        // A null response becomes message 3 with arg1 0 and obj null, which shows
                        // the generic failure toast.
                        resultHandler.removeMessages(3);
                        resultHandler.sendEmptyMessage(3);
                    }


                }
            }
            super.handleMessage(message);
        }

        /** 向resultHandler发送错误消息 */
        private void sendErrorMessage(int errorCode) {
            // A fresh Message with what 3. Removing any queued 3 first keeps a single failure
            // message pending.
            Message msgErr = new Message();
            msgErr.arg1 = errorCode;
            msgErr.what = 3;
            resultHandler.removeMessages(3);
            resultHandler.sendMessage(msgErr);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Re-applies the headline colour to the masked number after a skin change.
        updateTipText();
    }

    /**
     * 密码验证：数字，字母等
     *
     * @param edt    输入框
     * @param newPwd 新密码
     */
    private void checkPasswordText(KGInputEditText edt, String newPwd) {
        // Runs on every keystroke in the two new-password fields. It only adds or clears tips and
        // never blocks input.
        if (!TextUtils.isEmpty(newPwd)) {
            // This check runs before the length check, so its tip can show while the text is still
            // short.
            if (isXorDecodedNotEmpty(newPwd, pwdKey)) { //弱口令
                edt.setShowTipIcon(true);
                newPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart_new;
                showNewPwdTip(edt, newPwdTipRes);
            } else if (newPwd.length() > 16 || newPwd.length() < 8 || CodeUtils.containsChineseXor(newPwd, pwdKey)) { //长度非法或有中文
                // Text that is too short or long only drops the tip shown by the first check here.
                // Other tips remain until focus or submit checks them. For example, 7 characters
                // falls here under this 8-character floor, though focus and submit accept 6.
                clearTipIfValid(edt);
            } else if (isXorDecodedNonEmpty(newPwd, pwdKey)) {
                // Reached only with 8 to 16 characters and no Chinese.
                edt.setShowTipIcon(true);
                newPwdTipRes = ResourceIds.StringRes2.kg_userinfo_modify_pwd_err_new;
                showNewPwdTip(edt, newPwdTipRes);
            } else if (edt.isShowTipIcon()) {
                // Text that passes every check clears whatever tip the field shows.
                edt.setShowTipIcon(false);
                dismissPopup(); //重置tip状态
            }
        } else {
            clearTipIfValid(edt);
        }
    }

    /** 清除密码提示信息 */
    private void clearTipIfValid(KGInputEditText edt) {
        // Tips are compared by their resolved strings against newPwdTipRes. Because newPwdTipRes
        // is shared by both new-password fields, it holds the last tip shown on either field.
        if (edt.isShowTipIcon() && getHostActivity().getResources().getString(ResourceIds.StringRes2.kg_reg_toast_pws_err_chart_new).equals(getHostActivity().getResources().getString(newPwdTipRes))) {
            edt.setShowTipIcon(false);
            dismissPopup(); //重置tip状态
        }
    }

    /** 更新提示文案 */
    private void updateTipText() {
        int nColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
        // The fixed prefix is 8 characters, so the span at index 8 colours only the masked number.
        String content = ("已发送验证短信到" + BaseMobileCodeFragment.maskMobile(verifyMobile));

        if (isLowRisk && !TextUtils.isEmpty(verifyMobile)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(nColor);
            builder.setSpan(colorSpan, 8, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tipsText.setText(builder);
        } else {
            // In password mode, or with no mobile number, the tip line is hidden.
            tipsText.setVisibility(View.GONE);
        }
    }

    /**
     * 输入框焦点变化时对密码进行合法验证
     *
     * @param edt
     * @param hasFocus
     */
    private void checkPasswordOnFocus(KGInputEditText edt, boolean hasFocus) {
        // Gaining focus with an error icon clears both the popup and the text, so the password is
        // typed again.
        if (hasFocus && edt.isShowTipIcon()) { //获得焦点且有错误提示，清除已输入的内容
            dismissPopup();
            edt.setText("");
        } else if (!TextUtils.isEmpty(edt.getText())) {
            // The same rule as on submit: 6 to 16 characters and no Chinese.
            if (edt.getText().length() > 16 || edt.getText().length() < 6 || CodeUtils.containsChineseXor(edt.getText(), pwdKey)) {
                edt.setShowTipIcon(true);
                newPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_pwd_err;
                showNewPwdTip(edt, newPwdTipRes);
            } else if (isXorDecodedNotEmpty(edt.getText(), pwdKey)) {
                edt.setShowTipIcon(true);
                newPwdTipRes = ResourceIds.StringRes2.kg_reg_toast_pws_err_chart_new;
                showNewPwdTip(edt, newPwdTipRes);
            } else if (!TextUtils.isEmpty(newPwdEdit.getText()) && !TextUtils.isEmpty(confirmPwdEdit.getText())) { //两次密码都不为空时才判断是否一致
                // The fields are compared only when both are filled. A mismatch always marks the
                // confirm field, whichever field lost focus.
                if (!confirmPwdEdit.getText().equals(newPwdEdit.getText())) {
                    confirmPwdEdit.setShowTipIcon(true);
                    newPwdTipRes = ResourceIds.StringRes2.kg_reg_pwd_different;
                    showNewPwdTip(confirmPwdEdit, newPwdTipRes);
                } else if (confirmPwdEdit.isShowTipIcon()) {
                    confirmPwdEdit.setShowTipIcon(false);
                    dismissPopup(); //重置tip状态
                }
            } else if (edt == newPwdEdit) { //只输入了新密码时检查是否与旧密码重复
                // With only the new field filled, this can raise message 4 (the err_new tip).
                // Passing false means the check never submits from here.
                checkRepeatAndSubmit(edt.getText(), false);
            }
        }
    }
}

/*
 * Lets a logged-in user bind an email address to the account by entering the email and the account
 * password. initViews wires the input listeners, which keep per-field tip icons and the popup
 * texts in emailTip and passwordTip up to date, and the submit button, which checks the input
 * locally and then posts message 1 to BindWorkerHandler. That handler runs on the base fragment's
 * work looper, calls MobileBindRequest.bindEmail and, on success, fetches the user info again
 * before reporting message 2 or 3 to UiHandler. UiHandler then either announces success and closes
 * the activity or turns the error code into a field tip or a toast.
 */
package com.zaltatro.common.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGInputEditText;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerView;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.AccountCheckUtils;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.entity.Account;
import com.zaltatro.common.useraccount.login.MobileBindRequest;
import com.zaltatro.common.useraccount.login.UserInfoRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.widget.SkinBasicIconCheckbox;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class UserInfoBindEmailFragment extends CommonBaseAccountFragment {
    private KGInputEditText emailInput;
    private KGInputEditText passwordInput;
    private SkinButtonCornerView submitButton;
    /**
     * Text shown in the popup next to the password field; it is set just before each popup for
     * that field is shown, so it always matches the latest tip.
     */
    private String passwordTip;
    /**
     * Text shown in the popup next to the email field; the focus listener and UiHandler case 4
     * read it after it has been set elsewhere.
     */
    private String emailTip;
    private SkinBasicIconCheckbox showPasswordCheckbox;
    /**
     * Message codes: 1 asks the worker handler to bind, 2 and 3 report success or failure to the
     * UI handler, and 4 shows the email tip popup. The handlers and senders compare against the
     * same literal values.
     */
    private final int MSG_REQUEST = 1;
    private final int MSG_SUCCESS = 2;
    private final int MSG_ERROR = 3;
    private final int MSG_TIP = 4;
    /**
     * Both handlers are created in onActivityCreated and stay null until then, so no listener that
     * posts to them may fire earlier.
     */
    private BindWorkerHandler workerHandler = null;
    private UiHandler uiHandler = null;
    // Skips the first focus callback of the email input, caused by the initial requestFocus()
    boolean ignoreFocus = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment framework attaches it.
        return layoutInflater.inflate(ResourceIds.Layout2.kg_userinfo_bind_email_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The soft keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        this.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoBindEmailFragment.this.hideSoftInput();
                UserInfoBindEmailFragment.this.finish();
            }
        });
        // Created before initViews, so the submit listener always finds a worker handler; it runs
        // on the base fragment's work looper, not the main thread.
        this.workerHandler = new UserInfoBindEmailFragment.BindWorkerHandler(this.getWorkLooper());
        // Built with no looper argument, so it binds to the thread running onActivityCreated,
        // where it can touch views.
        this.uiHandler = new UserInfoBindEmailFragment.UiHandler();
        this.initViews();
        int msgBoxColor = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
        findView(ResourceIds.Id.kg_modify_email_edit_container).setBackgroundColor(msgBoxColor);
    }

    private void initViews() {
        // Set before any listener exists; the email focus listener swallows the first callback it
        // gets afterwards and then clears the flag.
        this.ignoreFocus = true;
        this.setTitleText(this.getString(ResourceIds.StringRes2.kg_userinfo_email_modify_title));
        this.emailInput = (KGInputEditText) this.findView(ResourceIds.Id.kg_modify_email_edit);
        this.passwordInput = (KGInputEditText) this.findView(ResourceIds.Id.kg_modify_pwd_edit);
        // Only the inner edit texts can take focus, so focus events come from them and not from
        // the surrounding layouts.
        this.emailInput.getLinearLayout().setFocusable(false);
        this.passwordInput.getLinearLayout().setFocusable(false);
        this.emailInput.getLinearLayout().setFocusableInTouchMode(false);
        this.passwordInput.getLinearLayout().setFocusableInTouchMode(false);
        this.submitButton = (SkinButtonCornerView) this.findView(ResourceIds.Id.kg_modify_email_btn);
        this.showPasswordCheckbox = (SkinBasicIconCheckbox) this.findView(ResourceIds.Id.kg_reg_bind_email_pwd_show);
        this.emailInput.getEditText().requestFocus();
        this.showPasswordCheckbox.setChecked(true);
        this.showPasswordCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserInfoBindEmailFragment.this.passwordInput.setPassword(isChecked);
                try {
                    // Moves the caret to the end after the mode change; any failure there is
                    // ignored, since only the caret position is at stake.
                    UserInfoBindEmailFragment.this.passwordInput.setSelection(UserInfoBindEmailFragment.this.passwordInput.getText().length());
                } catch (Exception ignored) {
                }

            }
        });
        this.passwordInput.setPassword(true);
        this.passwordInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String v) {
                if (TextUtils.isEmpty(UserInfoBindEmailFragment.this.passwordInput.getText())) {
                    UserInfoBindEmailFragment.this.passwordInput.isShowTipIcon();
                } else if (UserInfoBindEmailFragment.this.passwordInput.isShowTipIcon()) {
                    // A shown tip is cleared only once the password has 6 to 16 characters and no
                    // Chinese; for example "abc12" (5) keeps the tip and "abc123" (6) clears it.
                    if (UserInfoBindEmailFragment.this.passwordInput.getText().length() <= 16 && UserInfoBindEmailFragment.this.passwordInput.getText().length() >= 6 && !CodeUtils.containsChinese(UserInfoBindEmailFragment.this.passwordInput.getText())) {
                        UserInfoBindEmailFragment.this.passwordInput.setShowTipIcon(false);
                        UserInfoBindEmailFragment.this.dismissPopup();
                    }
                }

            }
        });
        this.passwordInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                // When the field regains focus with a tip showing, the popup is shown again,
                // offset by the checkbox width, and the typed password is cleared.
                if (hasFocus && UserInfoBindEmailFragment.this.passwordInput.isShowTipIcon()) {
                    UserInfoBindEmailFragment.this.showPopupTextWithMargin(UserInfoBindEmailFragment.this.passwordInput, UserInfoBindEmailFragment.this.passwordTip, UserInfoBindEmailFragment.this.showPasswordCheckbox.getWidth());
                    UserInfoBindEmailFragment.this.passwordInput.setText("");
                } else if (!TextUtils.isEmpty(UserInfoBindEmailFragment.this.passwordInput.getText()) && UserInfoBindEmailFragment.this.passwordInput.getText().length() <= 16 && UserInfoBindEmailFragment.this.passwordInput.getText().length() >= 6) {
                    CodeUtils.containsChinese(UserInfoBindEmailFragment.this.passwordInput.getText());
                }

            }
        });
        this.emailInput.setOnFocusChangedListener(new KGInputEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(View v, boolean hasFocus) {
                if (UserInfoBindEmailFragment.this.ignoreFocus) {
                    UserInfoBindEmailFragment.this.ignoreFocus = false;
                } else {
                    if (hasFocus && UserInfoBindEmailFragment.this.emailInput.isShowTipIcon()) {
                        UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                    }

                    // Leaving the field with an invalid address marks it and shows the popup one
                    // second later through UiHandler case 4.
                    if (!hasFocus && !AccountCheckUtils.isEmail(UserInfoBindEmailFragment.this.emailInput.getText().toString())) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.emailTip = "请输入正确的邮箱地址";
                        UserInfoBindEmailFragment.this.uiHandler.sendEmptyMessageDelayed(4, 1000L);
                    } else if (AccountCheckUtils.isEmail(UserInfoBindEmailFragment.this.emailInput.getText().toString())) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(false);
                        if (!UserInfoBindEmailFragment.this.passwordInput.isShowTipIcon()) {
                            UserInfoBindEmailFragment.this.dismissPopup();
                        }
                    }

                }
            }
        });
        this.emailInput.setOnTextChanged(new KGInputEditText.OnTextChangedListener() {
            @Override
            public void onTextChanged(String value) {
                // Empty text is skipped so clearing the field never removes a tip that is shown.
                if (TextUtils.isEmpty(UserInfoBindEmailFragment.this.emailInput.getText())) {
                    return;
                }
                if (AccountCheckUtils.isEmail(UserInfoBindEmailFragment.this.emailInput.getText().toString()) && UserInfoBindEmailFragment.this.emailInput.isShowTipIcon()) {
                    UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(false);
                    UserInfoBindEmailFragment.this.dismissPopup();
                }

            }
        });
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is checked or sent; only a toast appears.
                if (!DisplayUtils.isNetworkAvailable(UserInfoBindEmailFragment.this.getActivity())) {
                    UserInfoBindEmailFragment.this.showToast(ResourceIds.StringRes2.kg_no_network);
                } else {
                    // The click is recorded for statistics before any checks, so rejected submits
                    // are counted too.
                    CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(UserInfoBindEmailFragment.this.getActivity(), CommonEasyTraceIds.CLICK_BIND_EMAIL_SUBMIT));
                    // Checks stop at the first failure, in this order: empty email, invalid email,
                    // empty password. Password length is not checked here.
                    if (TextUtils.isEmpty(UserInfoBindEmailFragment.this.emailInput.getText().toString())) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.emailTip = "请输入正确的邮箱";
                        UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                    } else if (!AccountCheckUtils.isEmail(UserInfoBindEmailFragment.this.emailInput.getText().toString())) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.emailTip = "请输入正确的邮箱";
                        UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                    } else if (TextUtils.isEmpty(UserInfoBindEmailFragment.this.passwordInput.getText())) {
                        UserInfoBindEmailFragment.this.passwordInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.passwordTip = "请输入账号密码";
                        UserInfoBindEmailFragment.this.showPopupTextWithMargin(UserInfoBindEmailFragment.this.passwordInput, UserInfoBindEmailFragment.this.passwordTip, UserInfoBindEmailFragment.this.showPasswordCheckbox.getWidth());
                    } else {
                        // The progress dialog cannot be dismissed by the user; it is closed by
                        // UiHandler or onPause.
                        UserInfoBindEmailFragment.this.showCannotCancelProgressDialog();
                        // Removing any queued request first leaves at most one bind request
                        // pending on the worker handler.
                        UserInfoBindEmailFragment.this.workerHandler.removeMessages(1);
                        UserInfoBindEmailFragment.this.workerHandler.sendEmptyMessage(1);
                    }

                }
            }
        });
        // Show the soft keyboard shortly after the views are set up
        final Timer timer = new Timer();
        // The task runs once on the Timer's own thread after 500 ms; cancel() ends that thread
        // afterwards.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Activity activity = UserInfoBindEmailFragment.this.getActivity();
                // The fragment may have been detached during the delay, so getActivity() can
                // return null here.
                if (activity != null) {
                    ((InputMethodManager) activity.getSystemService("input_method")).toggleSoftInput(0, 2);
                }
            }
        }, 500L);
        Intent intent = this.getActivity().getIntent();
        // A missing intent or a missing extra both count as true, so the button text changes
        // unless the extra is explicitly false.
        boolean isJumpOnce = (intent != null ? intent.getBooleanExtra("is_jump_once", true) : true);
        if (isJumpOnce) {
            this.submitButton.setText("确定");
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is closed when the fragment pauses, so it does not stay on screen
        // after the user leaves.
        if (this.isProgressShowing()) {
            this.dismissProgressDialog2();
        }

    }

    private class UiHandler extends Handler {
        private UiHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Results can arrive after the fragment has left its activity; in that case they are
            // dropped.
            if (UserInfoBindEmailFragment.this.getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    UserInfoBindEmailFragment.this.dismissProgressDialog2();
                    UserInfoBindEmailFragment.this.showDefaultToast(ResourceIds.StringRes2.kg_userinfo_email_modify_success_tips);
                    // Success is announced both as a broadcast and as a BindEvent on the default
                    // EventBus before the activity closes.
                    BroadcastUtils.send(new Intent("com.zaltatro.viper.action.ACTION_USERINFO_MODIFY_SUCCESS"));
                    EventBus.getDefault().post(new BindEvent(false));
                    UserInfoBindEmailFragment.this.getActivity().finish();
                    break;
                case 3:
                    UserInfoBindEmailFragment.this.dismissProgressDialog2();
                    // Each listed code either puts a tip on one field or shows a toast; codes
                    // 20017 and 20018 take the final else branch, which marks the password field.
                    if (msg.arg1 == 30730) {
                        UserInfoBindEmailFragment.this.passwordInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.passwordTip = "密码错误";
                        UserInfoBindEmailFragment.this.showPopupTextWithMargin(UserInfoBindEmailFragment.this.passwordInput, UserInfoBindEmailFragment.this.passwordTip, UserInfoBindEmailFragment.this.showPasswordCheckbox.getWidth());
                    } else if (msg.arg1 == 30732) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.emailTip = "邮箱被占用";
                        UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                    } else if (msg.arg1 == 30752) {
                        UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.emailTip = "未能找到邮箱";
                        UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                    } else if (msg.arg1 == 20010) {
                        UserInfoBindEmailFragment.this.showToast("系统错误，请稍后重试");
                    } else if (msg.arg1 == 20015) {
                        UserInfoBindEmailFragment.this.showToast("验证邮件发送次数过多，请明天重试");
                    } else if (msg.arg1 != 20017 && msg.arg1 != 20018) {
                        if (msg.arg1 == 20006) {
                            UserInfoBindEmailFragment.this.showToast("接口验证失败");
                        } else if (msg.arg1 == 20014) {
                            UserInfoBindEmailFragment.this.showToast("当前网络环境绑定次数过多，请更换网络环境后重试");
                        } else if (msg.arg1 == 30753) {
                            UserInfoBindEmailFragment.this.emailInput.setShowTipIcon(true);
                            UserInfoBindEmailFragment.this.emailTip = "未能找到邮箱";
                            UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
                        } else {
                            UserInfoBindEmailFragment.this.showToast("验证邮件未能发送，请稍后重试");
                        }
                    } else {
                        UserInfoBindEmailFragment.this.passwordInput.setShowTipIcon(true);
                        UserInfoBindEmailFragment.this.passwordTip = "密码失效，请重新登录";
                        UserInfoBindEmailFragment.this.showPopupTextWithMargin(UserInfoBindEmailFragment.this.passwordInput, UserInfoBindEmailFragment.this.passwordTip, UserInfoBindEmailFragment.this.showPasswordCheckbox.getWidth());
                    }
                    break;
                // Sent with a one-second delay by the email focus listener; it shows whatever
                // emailTip holds when the message runs.
                case 4:
                    UserInfoBindEmailFragment.this.showPopupText(UserInfoBindEmailFragment.this.emailInput, UserInfoBindEmailFragment.this.emailTip);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Runs the blocking network calls off the main thread and hands every outcome to uiHandler.
     */
    private class BindWorkerHandler extends Handler {
        public BindWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MobileBindRequest request = new MobileBindRequest();
                // The user id is turned into a string by concatenation; the field texts are read
                // here, when the message is handled, not when submit was clicked.
                MobileBindRequest.BindResult result = request.bindEmail("" + UserVipHelper.getLoginUserId(), UserInfoBindEmailFragment.this.passwordInput.getText(), UserInfoBindEmailFragment.this.emailInput.getText().toString());
                if (result != null && result.status == 1) {
                    // After a bind with status 1, user info is fetched again; success is reported
                    // only if that fetch also returns status 1.
                    Account mAccount = new UserInfoRequest().fetchUserInfo(1);
                    if (mAccount != null && mAccount.getStatus() == 1) {
                        UserInfoBindEmailFragment.this.uiHandler.removeMessages(2);
                        UserInfoBindEmailFragment.this.uiHandler.sendEmptyMessage(2);
                    } else {
                        Message m = new Message();
                        m.what = 3;
                        // If the fetch returned an account, its error code is reported; if it
                        // returned null, the bind result's error code is used.
                        if (mAccount != null) {
                            m.arg1 = mAccount.getErrorCode();
                        } else {
                            m.arg1 = result.errorCode;
                        }

                        UserInfoBindEmailFragment.this.uiHandler.sendMessage(m);
                    }
                } else if (result != null) {
                    Message m = new Message();
                    m.what = 3;
                    m.arg1 = result.errorCode;
                    UserInfoBindEmailFragment.this.uiHandler.sendMessage(m);
                } else {
                    // A null bind result gives an error message with arg1 0, which UiHandler shows
                    // as its default toast.
                    UserInfoBindEmailFragment.this.uiHandler.sendEmptyMessage(3);
                }
            }

            super.handleMessage(msg);
        }
    }
}

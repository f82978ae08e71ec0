/*
 * Shows a password pop-up that cannot be cancelled, and once the entered password is accepted it
 * applies the matching restriction and reports through YoungModeCallback. The ignore button first
 * checks the input locally with YoungModeManager.isAllowedUser. If that check fails for a user who
 * is not logged in and is online, a cloud status request from YoungModeProtocol stores the cloud
 * password and deadline and then runs the same check again. The constructor relies on the views
 * that createBodyView finds during the base constructor. show opens the keyboard and calls onShow,
 * and dismiss hides the keyboard and cancels any pending request.
 */
package com.zaltatro.common.youngmode;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.setting.PasswordEditText;
import com.zaltatro.android.app.setting.YoungModeChangedEvent;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YoungModePasswordDialog extends PopDialog implements DialogInterface {
    /**
     * Obtained in initViews and used both by showKeyboard to open the keyboard and by dismiss to
     * close it.
     */
    InputMethodManager inputMethodManager;
    private YoungModeCallback mCallback;
    private View mContentView;
    private Button mFinishBnt;
    private TextView mIntroTv;
    private View mJumpAppeal;
    private Button mJumpIgoreBnt;
    private PasswordEditText mPasswordEt;
    private TextView mTitleTv;
    /**
     * A value of 2 takes the night path: the night tip text, and lockUntilMorning on success. A
     * value of 1 starts the duration limit and resets total play time on success. Any value other
     * than 2 gets the duration tip texts.
     */
    private int modePort;
    /**
     * Holds the pending cloud status request so that dismiss can unsubscribe it and stop a late
     * result from touching the dismissed dialog.
     */
    private Subscription sub;
    /**
     * A weak reference, so this static field does not keep a closed dialog or its context alive.
     * Each construction replaces it, so only the most recently built dialog is tracked.
     */
    private static WeakReference<YoungModePasswordDialog> instance = null;

    /**
     * onShow receives the mode after the dialog is shown. onPassed follows a successful check, or
     * a cloud reply saying the mode is off. onCancel follows the finish or appeal button.
     */
    public interface YoungModeCallback {
        void onPassed();

        void onShow(int mode);

        void onCancel();
    }

    public YoungModePasswordDialog(Context context, int mode, YoungModeCallback callback) {
        // Delegates with no show listener.
        this(context, mode, callback, null);
    }

    public YoungModePasswordDialog(Context context, int mode, YoungModeCallback callback, DialogInterface.OnShowListener onShowListener) {
        super(context);
        // Registered first, so applyBlur can see this dialog as soon as it is constructed.
        instance = new WeakReference<>(this);
        this.mCallback = callback;
        setButtonMode(3);
        setTitleVisible(false);
        // This must be assigned before updateTips, which reads it to choose the texts.
        this.modePort = mode;
        getBodyContainer().setPadding(0, 0, 0, 0);
        ((FrameLayout.LayoutParams) getPopLayout().getLayoutParams()).topMargin = 0;
        // The text views used here are already set, because createBodyView ran initViews inside
        // super(context).
        updateTips();
        setOnShowListener(onShowListener);
        // Touching outside and pressing back are both disabled, so the dialog only closes through
        // its own buttons or a code path that calls dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Returns true only while the last constructed dialog is still reachable and showing; it
     * returns false when none was built or the one built has been collected.
     */
    public static boolean applyBlur() {
        YoungModePasswordDialog dialog = instance == null ? null : instance.get();
        return dialog != null && dialog.isShowing();
    }

    @Override
    protected View createBodyView() {
        // initViews runs before the view is returned, so every field and click listener is in
        // place before the constructor continues.
        this.mContentView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.yong_mode_pwd_dialog_layout, null);
        initViews();
        return this.mContentView;
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        int dropDialogMargin = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.hw_90px_height);
        window.getDecorView().setPadding(dropDialogMargin, 0, dropDialogMargin, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = -1;
        layoutParams.height = -2;
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        this.mTitleTv = (TextView) this.mContentView.findViewById(ResourceIds.Id.dialog_title);
        this.mIntroTv = (TextView) this.mContentView.findViewById(ResourceIds.Id.dialog_intro);
        this.mFinishBnt = (Button) this.mContentView.findViewById(ResourceIds.Id.dialog_finish_btn);
        this.mJumpIgoreBnt = (Button) this.mContentView.findViewById(ResourceIds.Id.jump_to_young_mode_btn);
        this.mPasswordEt = (PasswordEditText) this.mContentView.findViewById(ResourceIds.Id.parental_pattern_setting_pwd_view);
        this.mJumpAppeal = this.mContentView.findViewById(ResourceIds.Id.young_mode_appeal);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        this.inputMethodManager = (InputMethodManager) this.mPasswordEt.getContext().getSystemService("input_method");
        this.mJumpIgoreBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: empty input shows a toast; a locally allowed password
                // passes; a logged-in user with a wrong password is rejected; a logged-out user
                // with no network gets a message; and only otherwise is the cloud asked.
                if (TextUtils.isEmpty(YoungModePasswordDialog.this.releaseBlur())) {
                    CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                } else if (YoungModeManager.isAllowedUser(YoungModePasswordDialog.this.releaseBlur())) {
                    // Mode 2 locks until morning, while mode 1 starts the duration limit and
                    // zeroes total play time. Any other mode skips both actions but still passes.
                    if (YoungModePasswordDialog.this.modePort == 2) {
                        YoungModeManager.lockUntilMorning();
                    } else if (YoungModePasswordDialog.this.modePort == 1) {
                        YoungModeManager.startDurationLimit();
                        YoungModeManager.resetTotalPlayTime();
                    }
                    if (YoungModePasswordDialog.this.mCallback != null) {
                        YoungModePasswordDialog.this.mCallback.onPassed();
                    }
                    // The field is cleared and the keyboard hidden before dismiss, so a reused
                    // dialog starts empty.
                    YoungModePasswordDialog.this.mPasswordEt.setText("");
                    DeviceUtils.hideSoftInput(YoungModePasswordDialog.this.context, YoungModePasswordDialog.this.mPasswordEt);
                    YoungModePasswordDialog.this.dismiss();
                } else if (UserVipHelper.hasLoginUser()) {
                    CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                    YoungModePasswordDialog.this.mPasswordEt.setText("");
                } else if (!DisplayUtils.isNetworkAvailable()) {
                    CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "根据政策要求，青少年开关信息需要同步到云端，请联网后重试", 0);
                    YoungModePasswordDialog.this.mPasswordEt.setText("");
                } else {
                    // Not logged in: fetch the cloud password and verify against it
                    CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                    // The request runs on the io scheduler and its result arrives on the main
                    // thread, where the views can be touched. The call passes user id 0, and the
                    // subscription is kept in sub so that dismiss can cancel it.
                    YoungModePasswordDialog.this.sub = new YoungModeProtocol().getTeenagerStatus(0L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.e("YoungModeInputPwdDialog", "getYoungModeInfo success:" + entity.toString());
                        }
                        // Only a response status of 1 is handled as success; any other status
                        // shows a toast and clears the input.
                        if (entity.getStatus() == 1) {
                            YoungModeManager.clearLoginInfo();
                            if (entity.getData().getStatus() == 1) {
                                // An empty cloud password saves nothing, and the following check
                                // runs against whatever was already stored.
                                if (!TextUtils.isEmpty(entity.getData().getPwd())) {
                                    // An expiry of -1 is stored as -1.0f. Otherwise the remaining
                                    // days are (expired_at - now in seconds) / 86400; for example,
                                    // an expiry 172800 seconds ahead gives 2.0f, and a past expiry
                                    // gives a negative value.
                                    if (entity.getData().getExpired_at() == -1) {
                                        YoungModeManager.saveDeadlineInfo(entity.getData().getPwd(), -1.0f);
                                    } else {
                                        float overDueTime = (entity.getData().getExpired_at() - DisplayUtils.currentTimeSeconds()) / 86400.0f;
                                        YoungModeManager.saveDeadlineInfo(entity.getData().getPwd(), overDueTime);
                                    }
                                }
                                // Checks the input again, now against the password just saved from
                                // the cloud.
                                if (YoungModeManager.isAllowedUser(YoungModePasswordDialog.this.releaseBlur())) {
                                    if (YoungModePasswordDialog.this.modePort == 2) {
                                        YoungModeManager.lockUntilMorning();
                                    } else if (YoungModePasswordDialog.this.modePort == 1) {
                                        YoungModeManager.startDurationLimit();
                                        YoungModeManager.resetTotalPlayTime();
                                    }
                                    if (YoungModePasswordDialog.this.mCallback != null) {
                                        YoungModePasswordDialog.this.mCallback.onPassed();
                                    }
                                    if (YoungModePasswordDialog.this.mPasswordEt != null) {
                                        YoungModePasswordDialog.this.mPasswordEt.setText("");
                                        DeviceUtils.hideSoftInput(YoungModePasswordDialog.this.context, YoungModePasswordDialog.this.mPasswordEt);
                                    }
                                    YoungModePasswordDialog.this.dismiss();
                                } else {
                                    CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                                    if (YoungModePasswordDialog.this.mPasswordEt != null) {
                                        YoungModePasswordDialog.this.mPasswordEt.setText("");
                                    }
                                }
                            } else if (entity.getData().getStatus() == 0) {
                                CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "青少年模式已关闭", 0);
                                YoungModeManager.saveDeadlineInfo("", -2.0f);
                                if (YoungModePasswordDialog.this.mPasswordEt != null) {
                                    YoungModePasswordDialog.this.mPasswordEt.setText("");
                                }
                                if (YoungModePasswordDialog.this.mCallback != null) {
                                    YoungModePasswordDialog.this.mCallback.onPassed();
                                }
                                if (YoungModePasswordDialog.this.mPasswordEt != null) {
                                    YoungModePasswordDialog.this.mPasswordEt.setText("");
                                    DeviceUtils.hideSoftInput(YoungModePasswordDialog.this.context, YoungModePasswordDialog.this.mPasswordEt);
                                }
                                YoungModePasswordDialog.this.dismiss();
                            }
                            // Runs for every response with status 1, whether or not the password
                            // matched or the data status was 0 or 1.
                            EventBus.getDefault().post(new YoungModeChangedEvent());
                            YoungModePreferences.getInstance().setCloudPasswordGot(true);
                        } else {
                            CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                            if (YoungModePasswordDialog.this.mPasswordEt != null) {
                                YoungModePasswordDialog.this.mPasswordEt.setText("");
                            }
                        }
                    }, throwable -> {
                        // On a network or parse error the input is cleared and a toast shown; the
                        // exception is logged only when debug logging is on.
                        CustomToast.showIconToastOnUiThread(YoungModePasswordDialog.this.context, -1, "", 0);
                        if (YoungModePasswordDialog.this.mPasswordEt != null) {
                            YoungModePasswordDialog.this.mPasswordEt.setText("");
                        }
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.logException("YoungModeInputPwdDialog", "getYoungModeInfo throw exception:" + throwable.toString());
                        }
                    });
                }
            }
        });
        this.mFinishBnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish button reports onCancel before dismissing and applies no restriction
                // change.
                if (YoungModePasswordDialog.this.mCallback != null) {
                    YoungModePasswordDialog.this.mCallback.onCancel();
                }
                YoungModePasswordDialog.this.dismiss();
            }
        });
        // The appeal entry is shown only when the config string equals "1"; a missing value leaves
        // it hidden.
        if (TextUtils.equals(ConfigManager2.getInstance().getString(AppConfigKeys.listenSwitchparamYoungmodeAppeal), "1")) {
            this.mJumpAppeal.setVisibility(View.VISIBLE);
            this.mJumpAppeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the appeal page, then reports onCancel and dismisses, the same as the
                    // finish button.
                    YoungModeManager.openAppealPage(YoungModePasswordDialog.this.getContext(), "", true);
                    if (YoungModePasswordDialog.this.mCallback != null) {
                        YoungModePasswordDialog.this.mCallback.onCancel();
                    }
                    YoungModePasswordDialog.this.dismiss();
                }
            });
            return;
        }
        this.mJumpAppeal.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        // The dialog is shown first, so the keyboard request targets a visible window before
        // onShow reports the mode.
        super.show();
        showKeyboard();
        YoungModeCallback youngModeCallback = this.mCallback;
        if (youngModeCallback != null) {
            youngModeCallback.onShow(this.modePort);
        }
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden only when the input method is active and a focused view has a
        // window token. Flag 2 is HIDE_NOT_ALWAYS. Cancelling sub before super.dismiss stops a
        // late cloud result.
        if (this.inputMethodManager.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
        Subscription subscription = this.sub;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.dismiss();
    }

    private void updateTips() {
        // In night mode only the intro changes and the title keeps its layout text. Other modes
        // set both texts, with the daily play time from config formatted into the intro.
        if (this.modePort == 2) {
            this.mIntroTv.setText(this.context.getString(ResourceIds.StringRes2.yong_mode_tip_dialog_content_isnight));
            return;
        }
        this.mTitleTv.setText(this.context.getString(ResourceIds.StringRes2.yong_mode_tip_dialog_content_title2));
        int playTime = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_TEENAGER_MODE_DAILY_PLAY_TIME);
        this.mIntroTv.setText(this.context.getString(ResourceIds.StringRes2.yong_mode_tip_dialog_content_isdue2, Integer.valueOf(playTime)));
    }

    /**
     * Returns the current password text; the ignore handler reads it for each check.
     */
    public String releaseBlur() {
        return this.mPasswordEt.getText().toString();
    }

    private void showKeyboard() {
        this.mPasswordEt.setFocusable(true);
        this.mPasswordEt.requestFocus();
        // The 50 ms delay lets the dialog window settle before the cursor moves to the end and the
        // keyboard is requested. The no-argument Handler uses the calling thread's Looper, so show
        // must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoungModePasswordDialog.this.mPasswordEt.setSelection(YoungModePasswordDialog.this.mPasswordEt.getText().toString().length());
                YoungModePasswordDialog.this.inputMethodManager.showSoftInput(YoungModePasswordDialog.this.mPasswordEt, 0);
            }
        }, 50L);
    }
}

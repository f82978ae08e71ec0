/*
 * Shows a full-screen young-mode password gate when either the daily time limit or the night
 * restriction has been reached, and lets the user through only after the password checks out. `go`
 * starts it with a type extra unless `YoungModePasswordDialog.applyBlur()` returns true, and
 * `onCreate` reads that type and wires the views. The check button first compares the typed text
 * with the locally stored password. If that fails for a user who is not logged in and the device
 * is online, it fetches the teenager status from the cloud, stores the returned password and
 * deadline, and checks again. A pass applies the night or time rule, notifies `passwordCallback`
 * and finishes. `onDestroy` hides the keyboard and cancels any pending cloud request.
 */
package com.zaltatro.android.app.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.youngmode.GetYoungModeResponse;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.youngmode.YoungModePasswordDialog;
import com.zaltatro.common.youngmode.YoungModePreferences;
import com.zaltatro.common.youngmode.YoungModeProtocol;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.android.app.config.AppConfigKeys;

import de.greenrobot.event.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class YoungModePasswordActivity extends Activity {
    public static final String TAG = "YoungModePasswordActivity";

    /**
     * 显示密码输入界面,是因为是否在允许时间内
     */
    public static final int TYPE_ISTIME = 1;

    /**
     * 显示密码输入界面,是因为是否在允许时间范围内
     */
    public static final int TYPE_ISNIGHT = 2;

    /**
     * 显示出对话框的类型,参见 TYPE_XXX 常量
     */
    public static final String TYPE = "type";
    /**
     * Holds TYPE_ISTIME or TYPE_ISNIGHT from the intent. `updateTipText` treats any value other
     * than TYPE_ISNIGHT as the time case, while the pass handlers apply neither rule for such a
     * value.
     */
    private int type;

    private TextView titleView;
    private TextView introView;
    private Button finishButton;
    private Button jumpButton;
    private View appealView;
    private PasswordEditText passwordView;
    /**
     * Receives `onPassed` when the password is accepted and `onCancel` from the finish button;
     * each call is guarded against null.
     */
    private YoungModePasswordDialog.YoungModeCallback passwordCallback;
    /**
     * Keeps the pending cloud status request so `onDestroy` can unsubscribe it. Each cloud lookup
     * replaces the previous reference.
     */
    private Subscription subscription;
    InputMethodManager inputMethodManager;

    /**
     * Returns without starting anything when `applyBlur()` is true. CLEAR_TOP with SINGLE_TOP
     * reuses an instance already on top instead of stacking another gate, and NEW_TASK allows the
     * launch to start a task.
     */
    public static void go(Activity activity, int type) {
        if (YoungModePasswordDialog.applyBlur()) return;
        Intent intent = new Intent(activity, YoungModePasswordActivity.class);
        intent.putExtra(TYPE, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yong_mode_pwd_activity_layout);
        // A missing extra falls back to the time-limit case.
        type = getIntent().getIntExtra(TYPE, TYPE_ISTIME);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.dialog_title);
        introView = findViewById(R.id.dialog_intro);
        finishButton = findViewById(R.id.dialog_finish_btn);
        jumpButton = findViewById(R.id.jump_to_young_mode_btn);
        passwordView = findViewById(R.id.parental_pattern_setting_pwd_view);
        appealView = findViewById(R.id.young_mode_appeal);

        // Fetched once here so `onDestroy` can hide the soft keyboard.
        inputMethodManager = (InputMethodManager)
                passwordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        jumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input stops here, before any local check or network call.
                if (TextUtils.isEmpty(getPwdText())) {
                    CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                    return;
                }

                if (YoungModeManager.isAllowedUser(getPwdText())) {
                    // Night type locks playback until morning. Time type opens a new duration
                    // window and resets accumulated play time, so the daily limit counts again
                    // from zero.
                    if (type == TYPE_ISNIGHT) {
                        YoungModeManager.lockUntilMorning();
                    } else if (type == TYPE_ISTIME) {
                        YoungModeManager.startDurationLimit();
                        YoungModeManager.resetTotalPlayTime();
                    }
                    if (passwordCallback != null) passwordCallback.onPassed();
                    passwordView.setText("");
                    DeviceUtils.hideSoftInput(YoungModePasswordActivity.this, passwordView);
                    finish();
                } else if (UserVipHelper.hasLoginUser()) {
                    CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                    passwordView.setText("");
                } else {
                    // Offline, the cloud status cannot be fetched, so the input is cleared and the
                    // user is asked to reconnect.
                    if (!DisplayUtils.isNetworkAvailable()) {
                        CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "根据政策要求，青少年开关信息需要同步到云端，请联网后重试", Toast.LENGTH_SHORT);
                        passwordView.setText("");
                        return;
                    }
                    CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                    // 本地密码不匹配时，向云端查询最新的青少年模式状态后再校验
                    subscription = new YoungModeProtocol().getTeenagerStatus(0L)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<GetYoungModeResponse>() {
                                @Override
                                public void call(GetYoungModeResponse getYoungModeResponse) {
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.info(TAG, "getYoungModeInfo success:" + getYoungModeResponse.toString());
                                    }
                                    // Outer status 1 means the server answered. The local login
                                    // info is cleared before any new password or deadline is
                                    // saved.
                                    if (getYoungModeResponse.getStatus() == 1) {
                                        //收到新的返回，清除本地记录
                                        YoungModeManager.clearLoginInfo();
                                        // Data status 1 means young mode is still on. An empty
                                        // returned password leaves the stored deadline info
                                        // untouched, but the recheck below still runs.
                                        if (getYoungModeResponse.getData().getStatus() == 1) {
                                            if (!TextUtils.isEmpty(getYoungModeResponse.getData().getPwd())) {
                                                // An expiry of -1 is stored as a -1 deadline.
                                                // Otherwise the stored value is days left: for
                                                // example, an expiry 172800 ahead of server time
                                                // gives 172800 / 86400 = 2.0, and 43200 ahead gives
                                                // 0.5.
                                                if (getYoungModeResponse.getData().getExpired_at() == -1) {
                                                    YoungModeManager.saveDeadlineInfo(getYoungModeResponse.getData().getPwd(), -1.f);
                                                } else {
                                                    YoungModeManager.saveDeadlineInfo(getYoungModeResponse.getData().getPwd(),
                                                            (getYoungModeResponse.getData().getExpired_at() - DisplayUtils.getServerTime()) / (24 * 60 * 60.f));
                                                }
                                            }
                                            // Rechecks the text currently in the field against the
                                            // refreshed password, using the same pass steps as the
                                            // local path.
                                            if (YoungModeManager.isAllowedUser(getPwdText())) {
                                                if (type == TYPE_ISNIGHT) {
                                                    YoungModeManager.lockUntilMorning();
                                                } else if (type == TYPE_ISTIME) {
                                                    YoungModeManager.startDurationLimit();
                                                    YoungModeManager.resetTotalPlayTime();
                                                }
                                                if (passwordCallback != null) {
                                                    passwordCallback.onPassed();
                                                }
                                                if (passwordView != null) {
                                                    passwordView.setText("");
                                                    DeviceUtils.hideSoftInput(YoungModePasswordActivity.this, passwordView);
                                                }
                                                finish();
                                            } else {
                                                CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                                                if (passwordView != null) {
                                                    passwordView.setText("");
                                                }
                                            }
                                        } else if (getYoungModeResponse.getData().getStatus() == 0) {
                                            CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "青少年模式已关闭", Toast.LENGTH_SHORT);
                                            YoungModeManager.saveDeadlineInfo("", -2.f);
                                            if (passwordView != null) {
                                                passwordView.setText("");
                                            }
                                            if (passwordCallback != null) {
                                                passwordCallback.onPassed();
                                            }
                                            if (passwordView != null) {
                                                passwordView.setText("");
                                                DeviceUtils.hideSoftInput(YoungModePasswordActivity.this, passwordView);
                                            }
                                            finish();
                                        }
                                        // Posted and the cloud flag is set for every data status,
                                        // including values other than 0 and 1, after any new info
                                        // has been saved.
                                        EventBus.getDefault().post(new YoungModeChangedEvent());
                                        // 标记已从云端获取过密码
                                        YoungModePreferences.getInstance().setCloudPasswordGot(true);
                                    } else {
                                        // A non-1 outer status counts as a rejected attempt: the
                                        // user is told and the field is cleared.
                                        CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                                        if (passwordView != null) {
                                            passwordView.setText("");
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // A network or parsing failure only clears the field; the user
                                    // must press the button again to retry.
                                    CustomToast.showIconToastOnUiThread(YoungModePasswordActivity.this, -1, "", Toast.LENGTH_SHORT);
                                    if (passwordView != null) {
                                        passwordView.setText("");
                                    }
                                    if (DebugLog.isEnabled()) {
                                        DebugLog.error(TAG, "getYoungModeInfo throw exception:" + throwable.toString());
                                    }
                                }
                            });
                }
            }
        });
        // Leaves without unlocking and reports `onCancel` rather than `onPassed`.
        finishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordCallback != null) passwordCallback.onCancel();
                finish();
            }
        });
        // The appeal entry is shown only when the config string equals "1". Tapping it opens the
        // appeal page and finishes without notifying the callback.
        if (TextUtils.equals(ConfigManager2.getInstance().getString(AppConfigKeys.listenSwitchparamYoungmodeAppeal), "1")) {
            appealView.setVisibility(View.VISIBLE);
            appealView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoungModeManager.openAppealPage(YoungModePasswordActivity.this, "", true);
                    finish();
                }
            });
        } else {
            appealView.setVisibility(View.GONE);
        }
        // Runs last, because it writes into views bound above.
        updateTipText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Hides the keyboard only when the input method is active and the focused view still has a
        // window token; without a token `hideSoftInputFromWindow` has nothing to act on.
        if (inputMethodManager.isActive()
                && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // Cancelling stops a late response from showing toasts or calling `finish()` on a
        // destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void updateTipText() {
        // Night type replaces only the intro text. Every other type sets both title and intro,
        // with the configured daily play time formatted into the intro.
        if (type == TYPE_ISNIGHT) {
            introView.setText(getString(R.string.yong_mode_tip_dialog_content_isnight));
        } else {
            titleView.setText(getString(R.string.yong_mode_tip_dialog_content_title2));
            int dailyLimit = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_TEENAGER_MODE_DAILY_PLAY_TIME);
            introView.setText(getString(R.string.yong_mode_tip_dialog_content_isdue2, dailyLimit));
        }
    }

    /**
     * 返回对话框的类型,参见 TYPE_XXX 常量
     */
    public int getType() {
        return type;
    }

    /**
     * Read on each call, so the cloud callback checks whatever is in the field when the response
     * arrives.
     */
    public String getPwdText() {
        return passwordView.getText().toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the gate from being dismissed with it; only the buttons or
        // the appeal entry finish it here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

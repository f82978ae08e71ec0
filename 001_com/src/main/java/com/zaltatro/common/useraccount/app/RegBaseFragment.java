/*
 * Base fragment for the account screens that gives them a shared set of helpers: an anchored error
 * popup, a self-hiding tip line, agreement links, the protocol checkboxes, keyboard control and
 * screen navigation. The tip line is driven by a once-per-second Timer whose task posts to
 * timerHandler, and each tick lowers the countdown that showTip sets. Work from other threads
 * reaches the UI through messageHandler, keyed by the MSG_* codes, and through userInfoHandler. A
 * registration check either opens the completion screen or offers an account list whose choice
 * logs in by mobile code. User data is kept in a static field that every instance shares, so
 * MSG_REG_SUCCESS needs setCurrentUserData to have run first.
 */
package com.zaltatro.common.useraccount.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.deletate.ModuleDelegateFragment;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.LoginRequest;
import com.zaltatro.common.toast.CustomToast;
import com.zaltatro.common.useraccount.app.oneclick.ChinaMobileOneClickPresenter;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountEntity;
import com.zaltatro.common.useraccount.entity.LoginExtraEntity;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.useraccount.login.UserInfoFetcher;
import com.zaltatro.common.useraccount.utils.AccountUtils;
import com.zaltatro.common.useraccount.widget.AccountSelectDialog;
import com.zaltatro.common.userinfo.UserInfoBindEmailFragment;
import com.zaltatro.common.userinfo.UserInfoBindMobileVerdifyFragment;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegBaseFragment extends ModuleDelegateFragment {
    private TextView popupTextView;
    private View popupView;
    /**
     * Created once in onAttach with its content view, so the show methods and dismissPopup need
     * onAttach to have run first.
     */
    protected PopupWindow errorPopup;
    public String errorMessage = "";
    /**
     * Held weakly so the popup does not keep a removed input view alive; the show methods compare
     * against it to tell whether the popup is moving to a new anchor.
     */
    protected WeakReference<View> anchorView;
    protected CheckBox protocolCheckBox;
    /**
     * One params object, created in onAttach and reused: every show call rewrites its right margin
     * before applying it to the popup text.
     */
    private android.widget.LinearLayout.LayoutParams popupLayoutParams;
    private View checkboxLayout;
    private CheckBox cmccCheckBox;
    private View checkboxLayoutCmcc;

    /**
     * Fallback sizes, kept when onAttach reads a zero width or height from the display metrics;
     * they scale the popup's margin and offset.
     */
    public int screenWidth = 1000;

    public int screenHeight = 1800;
    private ImageView clearImageView;
    private Button actionButton;
    private AccountSelectDialog listDialog;
    /**
     * Routes agreement-link taps by view id: the two server ids open the service agreement, the
     * two privacy ids open the privacy policy, and cmcc_copyright_server opens the operator
     * agreement chosen by operator type. Any other id does nothing.
     */
    View.OnClickListener copyrightClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int i = v.getId();
            if (i != R.id.kg_login_copyright_server &&i != R.id.kg_login_copyright_server_cmcc) {
                if (i != R.id.kg_login_copyright_privacy &&i != R.id.kg_login_copyright_privacy_cmcc) {
                   if (i == R.id.cmcc_copyright_server) {
                       AbsFrameworkActivity activity = getHostActivity();
                    if (activity != null) {
                         // Type 2 and type 3 get their own agreement pages; every other value
                         // falls back to the default operator agreement.
                         int operatorType = ChinaMobileOneClickPresenter.getInstance().operatorType;
                         if (operatorType == 2){
                             FragmentLauncher.openOperatorAgreementType2(activity);
                         }else if (operatorType == 3){
                             FragmentLauncher.openOperatorAgreementType3(activity);
                         }else{
                             FragmentLauncher.openOperatorAgreement(activity);
                         }
                        
                      }
                    }
                    
                } else {
                    AbsFrameworkActivity activity = getHostActivity();
                    if (activity != null) {
                        FragmentLauncher.openPrivacyPolicy(activity);
                    }
                }
            } else {
                AbsFrameworkActivity activity = getHostActivity();
                if (activity != null) {
                    FragmentLauncher.openServiceAgreement(activity);
                }
            }
        }
    };
    public Context context;

    private TextView toastTextView;
    /**
     * Recreated by startCountdown on each qualifying resume and cancelled and cleared in onPause
     * and cleanup, so at most one timer from this fragment runs while it is resumed.
     */
    Timer countdownTimer;
    public DisplayMetrics displayMetrics;

    /**
     * Builds the error popup and reads the screen size here, before any view exists, so the popup
     * helpers can be used as soon as the layout is ready.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        popupView = LayoutInflater.from(context).inflate(R.layout.kg_input_edittext_error, null);
        popupTextView = (TextView) popupView.findViewById(R.id.kg_input_error_text);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the popup spans the width and is as tall as
        // its text.
        errorPopup = new PopupWindow(popupView, -1, -2);
        popupLayoutParams = new LinearLayout.LayoutParams(-2, -2);
        displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        if (!(displayMetrics == null || displayMetrics.widthPixels == 0 || displayMetrics.heightPixels == 0)) {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
    }

    /**
     * Wires the agreement links and checkbox rows after each view creation, so every subclass
     * layout gets them without extra code.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindCopyrightClicks(view);
    }

    /**
     * Each lookup is optional, so layouts that lack some links or checkbox rows still bind the
     * views they do have.
     */
    private void bindCopyrightClicks(View view) {
        View copyright = view.findViewById(R.id.kg_login_copyright_server);
        if (copyright != null) {
            copyright.setOnClickListener(copyrightClickListener);
        }
        View copyright_cmcc = view.findViewById(R.id.kg_login_copyright_server_cmcc);
        if (copyright_cmcc != null) {
            copyright_cmcc.setOnClickListener(copyrightClickListener);
        }
        View privacy = view.findViewById(R.id.kg_login_copyright_privacy);
        if (privacy != null) {
            privacy.setOnClickListener(copyrightClickListener);
        }
        View privacy_cmcc = view.findViewById(R.id.kg_login_copyright_privacy_cmcc);
        if (privacy_cmcc != null) {
            privacy_cmcc.setOnClickListener(copyrightClickListener);
        }
        View cmcc_copyright_server = view.findViewById(R.id.cmcc_copyright_server);
        if (cmcc_copyright_server != null) {
            cmcc_copyright_server.setOnClickListener(copyrightClickListener);
        }
        checkboxLayout = view.findViewById(R.id.checkbox_layout);
        checkboxLayoutCmcc = view.findViewById(R.id.checkbox_layout_cmcc);
        protocolCheckBox = view.findViewById(R.id.checkBox);
        cmccCheckBox = view.findViewById(R.id.checkBox_cmcc);
        if (checkboxLayout != null) {
            // Tapping anywhere on the row flips the checkbox, so the text beside it is a touch
            // target as well as the box.
            checkboxLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
                }
            });
        }
        if (checkboxLayoutCmcc != null) {
            checkboxLayoutCmcc.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cmccCheckBox.setChecked(!cmccCheckBox.isChecked());
                }
            });
        }
    }

    /**
     * Returns false when the layout has no protocol checkbox, so callers treat a missing box as
     * not agreed.
     */
    protected boolean isProtocolChecked() {
        if (protocolCheckBox != null) {
            return protocolCheckBox.isChecked();
        }
        return false;
    }
    
     protected boolean isCmccProtocolChecked() {
        if (cmccCheckBox != null) {
            return cmccCheckBox.isChecked();
        }
        return false;
    }
     /**
      * The container is looked up only when the operator checkbox exists, because the && stops
      * early when it is null.
      */
     protected boolean isQuickLoginVisible() {
        return cmccCheckBox != null
                && findViewById(R.id.quick_login_copyright_container).getVisibility() == View.VISIBLE;
    }

    /**
     * Finds the tip view here, so showTip called before the first resume has no view and does
     * nothing. Lookup and status-bar failures are ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            toastTextView = (TextView) findViewById(R.id.toast_tv);
            DisplayUtils.fitStatusBar(findViewById(R.id.kg_login_title_bar), getActivity());
        } catch (Exception e) {
        }
        // These four subclasses get no timer, so in them a tip stays visible until hideTip or
        // cleanup.
        if (!(this instanceof RegByUserNameFragment) && !(this instanceof RegByMobileCompleteFragment) && !(this instanceof UserInfoBindMobileVerdifyFragment) && !(this instanceof UserInfoBindEmailFragment)) {
            startCountdown();
            // Zero makes each tick leave the tip alone until showTip raises the count, so a new
            // screen starts with no tip on show.
            countdown = 0;
        }
    }

    /**
     * Stops the ticks while the page is in the background; the next onResume starts a fresh timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanup();
    }

    /** Stops the tip timer and takes the tip line and the error popup down. */
    public void cleanup() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (toastTextView != null) {
            toastTextView.setVisibility(View.GONE);
        }
        dismissPopup();
    }

    /**
     * Expects the layout to contain the common title text view.
     */
    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.common_title_bar_text)).setText(title);
    }

    public View getBackView() {
        return findViewById(R.id.kg_login_title_bar_btn_back);
    }

    /** Places the account title bar below the status bar. */
    public void initStatusBar() {
        DisplayUtils.fitStatusBar(findViewById(R.id.kg_login_title_bar), getActivity());
    }

    /** Binds the account title bar: its back button hides the keyboard and closes the page. */
    public void initTitleBar() {
        View back = getBackView();
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the activity closes, while this window still
                    // holds focus.
                    hideInput();
                    getActivity().finish();
                }
            });
        }
    }

    public void setBackButtonIcon() {
        ((ImageView) findViewById(R.id.kg_login_title_bar_btn_back)).setImageResource(R.drawable.comm_titlebar_back_selector);
    }

    /**
     * Sets the count to 4 ticks: the next three ticks bring it to 3, 2 and 1 and keep the tip
     * visible, and the tick at 1 hides it, so the tip lasts about three to four seconds. A null
     * tip view is ignored.
     */
    public void showTip(String msg) {
        try {
            toastTextView.setText(msg);
            toastTextView.setVisibility(View.VISIBLE);
            countdown = HIDE_DELAY_TICKS;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Unlike showTip it does not set the view visible itself; the next timer tick does, because
     * the count is above 1.
     */
    public void showTipResource(int id) {
        try {
            toastTextView.setText(KGCommonApplication.getContext().getResources().getString(id));
            countdown = HIDE_DELAY_TICKS;
        } catch (NullPointerException e) {
        }
    }

    /**
     * Returns 1 when the view is attached, 0 when it is not, and -1 below API 19, where the check
     * is not available, and logs the result.
     */
    private int logAttachState(View view, String tag) {
        int attached;
        if (Build.VERSION.SDK_INT >= 19) {
            attached = view.isAttachedToWindow() ? 1 : 0;
        } else {
            attached = -1;
        }
        DebugLog.printf("", "%s isAttached:%d", tag, attached);
        return attached;
    }

    /**
     * Shows the message in the popup under the view. The popup is skipped only when the view is
     * known to be detached; on older systems, which report -1, it is still tried.
     */
    public void showPopupText(View view, String msg) {
        if (logAttachState(view, "0 " + msg) != 0) {
            // Moving to a different anchor closes the old popup first, because showAsDropDown does
            // not move a popup that is already showing.
            if (errorPopup.isShowing() && anchorView != null && view != anchorView.get()) {
                errorPopup.dismiss();
            }
            try {
                popupTextView.setText("" + msg);
                // The right margin is 11% of the screen width, so on a 1080-pixel screen it is
                // 11880 / 100 = 118 pixels.
                popupLayoutParams.rightMargin = (screenWidth * 11) / 100;
                popupTextView.setLayoutParams(popupLayoutParams);
                if (!getActivity().isFinishing() && context != null && isAlive()) {
                    // The negative y offset lifts the popup over the bottom of the view: on a
                    // 1920-pixel screen it is -1920 / 60 = -32 pixels.
                    errorPopup.showAsDropDown(view, 0, (-screenHeight) / 60);
                }
                errorPopup.update();
                anchorView = new WeakReference(view);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("", "Unable to add window -- is your activity running?" + e.getMessage());
                }
            }
        }
    }

    /**
     * Same flow as showPopupText, with the text loaded from a string resource id.
     */
    public void showPopupRes(View view, int msgId) {
        if (logAttachState(view, "0 " + msgId) != 0) {
            if (errorPopup.isShowing() && anchorView != null && view != anchorView.get()) {
                errorPopup.dismiss();
            }
            try {
                popupTextView.setText(KGCommonApplication.getContext().getResources().getString(msgId));
                popupLayoutParams.rightMargin = (screenWidth * 11) / 100;
                popupTextView.setLayoutParams(popupLayoutParams);
                if (!getActivity().isFinishing() && context != null && isAlive()) {
                    errorPopup.showAsDropDown(view, 0, (-screenHeight) / 60);
                }
                errorPopup.update();
                anchorView = new WeakReference(view);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("", "Unable to add window -- is your activity running?" + e.getMessage());
                }
            }
        }
    }

    /**
     * Same as showPopupText, with i pixels added to the right margin: at width 1080 and i = 40 the
     * margin is 118 + 40 = 158.
     */
    public void showPopupTextWithMargin(View view, String msg, int i) {
        if (logAttachState(view, "0 " + msg) != 0) {
            if (errorPopup.isShowing() && anchorView != null && view != anchorView.get()) {
                errorPopup.dismiss();
            }
            try {
                popupTextView.setText("" + msg);
                popupLayoutParams.rightMargin = ((screenWidth * 11) / 100) + i;
                popupTextView.setLayoutParams(popupLayoutParams);
                if (!getActivity().isFinishing() && context != null && isAlive()) {
                    errorPopup.showAsDropDown(view, 0, (-screenHeight) / 60);
                }
                errorPopup.update();
                anchorView = new WeakReference(view);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("", "Unable to add window -- is your activity running?" + e.getMessage());
                }
            }
        }
    }

    /**
     * Resource-id form of showPopupTextWithMargin.
     */
    public void showPopupResWithMargin(View view, int msgId, int i) {
        if (logAttachState(view, "0 " + msgId) != 0) {
            if (errorPopup.isShowing() && anchorView != null && view != anchorView.get()) {
                errorPopup.dismiss();
            }
            try {
                popupTextView.setText(KGCommonApplication.getContext().getResources().getString(msgId));
                popupLayoutParams.rightMargin = ((screenWidth * 11) / 100) + i;
                popupTextView.setLayoutParams(popupLayoutParams);
                if (!getActivity().isFinishing() && context != null && isAlive()) {
                    errorPopup.showAsDropDown(view, 0, (-screenHeight) / 60);
                }
                errorPopup.update();
                anchorView = new WeakReference(view);
            } catch (Exception e) {
                if (DebugLog.isDebug) {
                    DebugLog.error("", "Unable to add window -- is your activity running?" + e.getMessage());
                }
            }
        }
    }

    public void dismissPopup() {
        if (errorPopup.isShowing()) {
            errorPopup.dismiss();
        }
    }

    /**
     * Posted to the UI thread so background callers can hide the tip; it throws if the fragment
     * has no activity.
     */
    public void hideTip() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    toastTextView.setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Handles each timer tick on the thread that built the fragment. Nothing runs once the
     * fragment has no view.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (RegBaseFragment.this.getView() != null) {
                if (!isCountdownStopped) {
                    // Counts down from the value set by showTip and keeps the tip shown while the
                    // count is above 1.
                    if (countdown > 1) {
                        countdown--;
                        try {
                            toastTextView.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                           e.printStackTrace();;
                        }
                    } else if (countdown == 1) {
                        try {
                            toastTextView.setVisibility(View.GONE);
                        } catch (Exception e) {
                           e.printStackTrace();;
                        }
                    }
                    // The branch below runs only when isCountdownStopped is set: the count is
                    // frozen, and the visibility just follows its current value.
                    return;
                }
                if (countdown > 1) {
                    try {
                        toastTextView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();;
                    }
                } else {
                    try {
                        toastTextView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();;
                    }
                }
            }
        }
    };
    /**
     * When true, startCountdown creates no timer and a running task stops posting, so a tip stays
     * in whatever state it is in.
     */
    public boolean isCountdownStopped = false;

    private static int HIDE_DELAY_TICKS = 4;
    /**
     * showTip resets the count to this value, and onResume sets it to 0.
     */
    public int countdown = HIDE_DELAY_TICKS;

    private void startCountdown() {
        if (!isCountdownStopped) {
            // Ticks start at once and repeat every 1000 ms on the timer's own thread, so the UI
            // work is handed to timerHandler.
            countdownTimer = new Timer();
            // 启动定时器，每隔1秒发送一次消息
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isCountdownStopped) {
                        // 取消之前的消息并立即发送新的消息
                        timerHandler.removeMessages(1);
                        // Message 1 is removed before the new one is sent, so a slow main thread
                        // never has more than one tick waiting.
                        timerHandler.sendEmptyMessage(1);
                    }
                }
            }, 0, 1000); // 每隔1秒执行一次
        }
    }

    /**
     * Runs on the UI thread so it can be called from any thread, and it needs the host to be a
     * CommonBaseAccountActivity for the cast.
     */
    @Override
    public void finish() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                hideTip();
                ((CommonBaseAccountActivity) getActivity()).finish();
            }
        });
    }

    public ImageView getBackButton() {
        return (ImageView) findViewById(R.id.kg_login_title_bar_btn_back);
    }

    public static String REG_BY_MOBILE_CODE = "RegByMobileCode";
    public static String REG_MOBILE = "REGMobile";
    public static String REG_PASSWORD = "REGPassword";
    public static String FROM_TYPE = "FROM_TYPE";
    public static int TYPE_FIRST = 1;
    public static int TYPE_SECOND = 2;
    public static int TYPE_THIRD = 3;
    /**
     * Static, so every instance shares it. userInfoHandler fills it from a background thread, and
     * MSG_REG_SUCCESS reads it.
     */
    public static UserData currentUserData;
    public static String BROADCAST_ACTION = "";
    public static String THIRD_LOGIN_SUCCESS_ACTION = "com.zaltatro.android.user_resiter.third_login.success";

    /**
     * Errors from the launch, such as a missing activity, are printed and dropped, so callers
     * never see them.
     */
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bundle opens the user-name registration screen with no extras.
     */
    public void openUserNameRegister(Bundle bundle) {
        Intent intent = new Intent(getActivity(), RegByUserNameActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openPhoneRegCode(String mobile, String accountInfoStr) {
        Bundle bundle = new Bundle();
        // The account info string is sent under the REG_PASSWORD key, and the code screen reads it
        // back from there.
        bundle.putString(REG_PASSWORD, accountInfoStr);
        bundle.putString(REG_MOBILE, mobile);
        Intent intent = new Intent(getActivity(), PhoneRegCodeActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses the result of a mobile-number check: for an unregistered number, opens the completion
     * screen with the number, code and account info. For a registered one, shows its accounts so
     * the user can log in with one of them.
     */
    public void handleRegisterCheck(AccountCheckResult accountCheckResult, final String mobile,
									final String code,
									final String accountInfoStr) {

        if (!accountCheckResult.registered) {
            Intent intent = new Intent();
            intent.putExtra(REG_MOBILE, mobile);
            intent.putExtra(REG_BY_MOBILE_CODE, code);
            intent.putExtra(REG_PASSWORD, accountInfoStr);
            intent.setClass(getActivity(), RegByMobileCompleteActivity.class);
            startActivity(intent);
            return;
        }
        // The keyboard is hidden before the tip or the account dialog appears.
        DeviceUtils.hideActivitySoftInput(getActivity());
        List<AccountEntity> data = accountCheckResult.accounts;
        // A registered number with no accounts listed gets a tip and no dialog.
        if (data == null || data.isEmpty()) {
            showTip("");
            return;
        }

        // The chosen account's user id is passed on to fetchUserWithExtra, which logs in with the
        // mobile code; going back does nothing.
        listDialog = new AccountSelectDialog(getActivity(), data, new AccountSelectDialog.AccountSelectListener() {
            @Override
            public void onAccountSelected(AccountEntity account) {
                fetchUserWithExtra(account.getUserId(), mobile, code);
            }

            @Override
            public void onBackClicked() {

            }
        }, 2);
        listDialog.show();

    }

    /**
     * Logs in by mobile code for one chosen account. It returns silently when there is no network,
     * so the dialog's choice has no effect offline.
     */
    private void fetchUserWithExtra(String userId, String mobile, String code) {
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            return;
        }

        final LoginManager loginManager = new LoginManager();
        LoginExtraEntity extraEntity = new LoginExtraEntity();
        extraEntity.setUserId(userId);
        // The extra entity carries the chosen user id, so the login targets that account among the
        // ones tied to the number.
        loginManager.setExtraEntity(extraEntity);
        loginManager.setListener(new LoginManager.LoginListener() {
            public void onFailure() {
            }

            public void onLoginSuccess(UserData data, int status) {
                // Success goes through messageHandler, so the activity is finished on the
                // handler's thread whatever thread the callback runs on.
                messageHandler.sendEmptyMessage(MSG_FINISH_ACTIVITY);
            }

            public void onLoginFailure(UserData data) {
                // A failure already handled elsewhere shows nothing more here.
                if (data != null && data.isHandled()) {
                    return;
                }
                String name = null;
                if (data != null) {
                    name = AccountUtils.formatAccountName(String.valueOf(data.getUserId()), data.getAccountName());
                }
                // With no data, or a name that normalises to empty, the text falls back to the
                // empty string, so it is never null below.
                if (TextUtils.isEmpty(AccountUtils.normalizeName(name))) {
                    name = "";
                }
                // Text longer than 25 characters goes into a dialog instead of the tip line: a
                // 30-character message opens the dialog, and a 20-character one becomes a tip.
                if (name.length() > 25) {
                    MessageDialog baseCustomDialog =
                            new MessageDialog.Builder(getHostActivity())
                                    .setTitle("")
                                    .setMessage(name)
                                    .setPositiveText("")
                                    .setButtonMode(1)
                                    .getDialog();
                    baseCustomDialog.show();
                } else {
                    showTip(name);
                }
            }

            public void onLoginComplete(boolean success, String message, String userName, String authError, String other) {
            }
        });
        loginManager.loginByMobileCode(mobile, code, getHostActivity(), null, 1);
    }

    /**
     * A null bundle opens the verification screen with no extras.
     */
    public void openMobileVerify(Bundle bundle) {
        Intent intent = new Intent(getActivity(), RegByMobileVerdifyActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * The whole string must be ASCII digits, so "0135" passes and "13a" fails. An empty string
     * also passes, and a null argument throws.
     */
    public boolean isDigitsOnly(String strNum) {
        return Pattern.compile("[0-9]*").matcher(strNum).matches();
    }

    public boolean isNotEmpty(String str) {
        return !str.matches("");
    }

    /**
     * When key is above zero, each character is first XORed with the key as in xorDecode. The
     * result is then tested as isNotEmpty does.
     */
    public boolean isXorDecodedNotEmpty(String strNum, int key) {
        if (key > 0) {
            StringBuilder ciphertext = new StringBuilder();
            for (int i = 0; i < strNum.length(); i++) {
                ciphertext.append((char) (strNum.charAt(i) ^ key));
            }
            strNum = ciphertext.toString();
        }

        return !strNum.matches("");
    }

    public boolean containsMatch(String str) {

        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Same steps as isXorDecodedNotEmpty: an XOR with a positive key, then the same pattern test.
     */
    public boolean isXorDecodedNonEmpty(String strNum, int key) {

        if (key > 0) {
            StringBuilder ciphertext = new StringBuilder();
            for (int i = 0; i < strNum.length(); i++) {
                ciphertext.append((char) (strNum.charAt(i) ^ key));
            }
            strNum = ciphertext.toString();
        }

        return !strNum.matches("");
    }

    /**
     * XORs every character with key, so with key 1, "a" (97) becomes "b" (98); applying it again
     * with the same key gives back the input. A key of zero or less returns the string unchanged.
     */
    public String xorDecode(String strNum, int key) {
        if (key > 0) {
            StringBuilder ciphertext = new StringBuilder();
            for (int i = 0; i < strNum.length(); i++) {
                ciphertext.append((char) (strNum.charAt(i) ^ key));
            }
            strNum = ciphertext.toString();
        }
        return strNum;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        RegBaseFragment currentFragment = null;
        // Acts on the host's current fragment, not on this one, and only when the host is a
        // CommonBaseAccountActivity.
        if (getActivity() instanceof CommonBaseAccountActivity) {
            currentFragment = ((CommonBaseAccountActivity) getActivity()).getCurrentFragment();
        }
        // Becoming visible shows that fragment's view, and becoming hidden sets it to GONE.
        if (isVisibleToUser) {
            if (currentFragment != null) {
                currentFragment.getView().setVisibility(View.VISIBLE);
            }
        } else if (currentFragment != null) {
            currentFragment.getView().setVisibility(View.GONE);
        }
    }

    /**
     * Writes the shared static field, so the value is seen by every instance.
     */
    public void setCurrentUserData(UserData data) {
        currentUserData = data;
    }

    /**
     * These are final int fields set to constants, so they can serve as case labels in
     * messageHandler's switch.
     */
    public final int MSG_REG_SUCCESS = 0;
    public final int MSG_TIP_RESET = 1;
    public final int MSG_TIP_EMPTY_102 = 102;

    public final int MSG_TIP_TEXT_101 = 101;
    public final int MSG_TIP_EMPTY_2 = 2;
    public final int MSG_TIP_EMPTY_3 = 3;
    public final int MSG_TIP_EMPTY_4 = 4;
    public final int MSG_TIP_EMPTY_5 = 5;
    public final int MSG_TIP_EMPTY_6 = 6;
    public final int MSG_SHOW_CLEAR = 7;
    public final int MSG_HIDE_CLEAR = 8;
    public final int MSG_ALREADY_REGISTERED = 9;

    public final int MSG_NOOP = 10;
    public final int MSG_SHOW_ERROR_TEXT = 11;
    public final int MSG_CLEANUP = 12;
    public final int MSG_TIP_EMPTY_13 = 13;
    public final int MSG_MOBILE_REGISTERED = 14;
    public final int MSG_TOO_MANY_REGISTRATIONS = 15;
    public final int MSG_TIP_EMPTY_16 = 16;
    public final int MSG_TIP_EMPTY_19 = 19;
    public final int MSG_SHOW_TIP_TEXT_17 = 17;
    public final int MSG_SHOW_TIP_RES_18 = 18;
    public final int MSG_TIP_EMPTY_20 = 20;
    public final int MSG_FINISH_ACTIVITY = 21;

    /**
     * Runs UI work posted by any thread under the MSG_* codes. Codes it does not list, and 3 to 6,
     * do nothing.
     */
    public Handler messageHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ALREADY_REGISTERED:
                    showTip("该账号已注册");
                    return;
                case MSG_SHOW_ERROR_TEXT:
                    showTip((String) msg.obj);
                    return;
                case MSG_CLEANUP:
                    cleanup();
                    return;
                // Shows the number in a dialog; if the dialog cannot be shown, a tip is used
                // instead.
                case MSG_MOBILE_REGISTERED:
                    try {
                        showMessageDialog(getActivity(), (String) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showTip("手机号已注册");
                    }
                    return;
                case MSG_TOO_MANY_REGISTRATIONS:
                    showTip("注册次数太多");
                    return;
                case MSG_SHOW_TIP_TEXT_17:
                    showTip((String) msg.obj);
                    return;
                // arg1 carries the string resource id.
                case MSG_SHOW_TIP_RES_18:
                    showTipResource(msg.arg1);
                    return;
                case MSG_FINISH_ACTIVITY:
                    getActivity().finish();
                    return;
                // 7 is MSG_SHOW_CLEAR: shows the cached clear icon and resets the cached button's
                // text. A view never passed in is skipped.
                case 7:
                    if (clearImageView != null) {
                        clearImageView.setVisibility(View.VISIBLE);
                    }
                    if (actionButton != null) {
                        actionButton.setText("");
                    }
                    return;
                // 8 is MSG_HIDE_CLEAR, the hiding form of case 7.
                case 8:
                    if (clearImageView != null) {
                        clearImageView.setVisibility(View.GONE);
                    }
                    if (actionButton != null) {
                        actionButton.setText("");
                    }
                    return;
                case MSG_TIP_EMPTY_19:
                case MSG_TIP_EMPTY_20:
                case MSG_TIP_EMPTY_13:
                    showTip("");
                    return;
                // 101 is MSG_TIP_TEXT_101. obj must be non-null, because toString is called on it.
                case 101:
                    showTip(msg.obj.toString());
                    return;
                // Despite its name, MSG_NOOP does the same as case 7.
                case MSG_NOOP:
                    if (clearImageView != null) {
                        clearImageView.setVisibility(View.VISIBLE);
                    }
                    if (actionButton != null) {
                        actionButton.setText("");
                    }
                    return;
                case MSG_TIP_EMPTY_3:
                case MSG_TIP_EMPTY_4:
                case MSG_TIP_EMPTY_5:
                case MSG_TIP_EMPTY_6:
                    return;
                case MSG_TIP_EMPTY_102:
                case MSG_TIP_RESET:
                case MSG_TIP_EMPTY_2:
                case MSG_TIP_EMPTY_16:
                    showTip("");
                    return;
                // Needs currentUserData to be set. It toasts the nickname, or the user name when
                // the nickname is empty, then closes the page, announces the login by broadcast
                // and records a statistics event.
                case MSG_REG_SUCCESS:
                    if (TextUtils.isEmpty(currentUserData.getNickName())) {
                        showToast("" + currentUserData.getUserName());
                    } else {
                        showToast("" + currentUserData.getNickName());
                    }
                    // finish() only asks for the close, so the title view still exists for
                    // hideKeyboard on the next line.
                    getActivity().finish();
                    hideKeyboard(findViewById(R.id.common_title_bar_text));
                    BroadcastUtils.send(new Intent(BROADCAST_ACTION));
                    StatisticsDispatcher.dispatch(new LoginRequest(KGCommonApplication
                            .getContext(), 7));
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Caches the icon and button, keeping the earlier ones when null is passed, then posts message
     * 7. It can be called from any thread, and the earlier removal keeps at most one such message
     * waiting.
     */
    public void showClearState(ImageView clearImageView2, Button registerBtn) {
        if (clearImageView2 != null) {
            this.clearImageView = clearImageView2;
        }
        if (registerBtn != null) {
            this.actionButton = registerBtn;
        }

        messageHandler.removeMessages(7);
        messageHandler.sendEmptyMessage(7);

    }

    /**
     * Posts message 8 in the same way as showClearState.
     */
    public void hideClearState(ImageView clearImageView2, Button registerBtn) {
        if (clearImageView2 != null) {
            this.clearImageView = clearImageView2;
        }
        if (registerBtn != null) {
            this.actionButton = registerBtn;
        }
        messageHandler.removeMessages(8);
        messageHandler.sendEmptyMessage(8);

    }

    /**
     * Uses SHOW_FORCED so the keyboard appears even when the system would not show it on its own.
     */
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Any error, such as a null view or activity, is ignored, so it is safe to call while the page
     * is closing.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this fragment's activity.
     */
    public void showToast(String error) {
        CustomToast.showIconToast(KGCommonApplication.getContext(), -1, error,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Lets background work show an error tip: the text goes through messageHandler as
     * MSG_SHOW_ERROR_TEXT.
     */
    public void sendErrorMessage(String error) {
        Message msg = new Message();
        msg.what = MSG_SHOW_ERROR_TEXT;
        msg.obj = error;
        messageHandler.sendMessage(msg);
    }

    /**
     * Runs cleanup on the handler's thread.
     */
    public void sendCleanupMessage() {
        messageHandler.sendEmptyMessage(MSG_CLEANUP);
    }

    /**
     * Tells the user that the mobile number is already registered. There is no account profile to
     * show at this point, so this is a plain message rather than MobileRegisteredDialog.
     */
    public static void showMessageDialog(Activity activity, String mobile) {
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setCanceledOnTouchOutside(true);
        // An empty or null number gives the generic message; otherwise the number is placed inside
        // the text.
        dialog.setMessage(TextUtils.isEmpty(mobile) ? "手机号已注册" : "手机号" + mobile + "已注册");
        dialog.show();
    }

    /**
     * Message 6 loads the logged-in user's profile in the background; other codes are ignored.
     */
    public Handler userInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    final UserInfo userInfo = UserVipHelper.getLoginInfo();
                    if (DebugLog.isDebug) {
                        DebugLog.debug("REG_GETUSER", userInfo.userId + " : " + userInfo.token);
                    }
                    // The fetch runs on TaskExecutor, off the handler's thread, and the result is
                    // stored in the static field when it finishes.
                    TaskExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            UserData data = new UserInfoFetcher().fetchUserInfo(context, userInfo.userId, userInfo.token);
                            setCurrentUserData(data);
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Dismisses again here, because the popup lives in its own window and can still be showing
     * after the view is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPopup();
    }

}

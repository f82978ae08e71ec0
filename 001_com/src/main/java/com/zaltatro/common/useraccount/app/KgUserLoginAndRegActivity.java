/*
 * Hosts the login and registration screen. On creation it reads the launch extras, stores the
 * caller's source path in a static field that other code can read, and picks one of two login
 * fragments depending on whether any recent login users exist. A static instance counter is raised
 * in onCreate and lowered in onDestroy; when it reaches zero the source path is reset and a
 * closing broadcast is sent. Activity results are passed to up to two registered listeners, and
 * finishing without a logged-in user sends two more broadcasts.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.KGIntent;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.useraccount.entity.ActivityResultListener;
import com.zaltatro.common.userinfo.helper.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import de.greenrobot.event.EventBus;

public class KgUserLoginAndRegActivity extends CommonBaseAccountActivity {
    /**
     * 来源
     */
    public static final String SOURCE = "source";

    /**
     * Extra key read as a boolean by LoginVerifySucceedFragment; when true, confirming there posts
     * a PageSource event.
     */
    public static final String FROM_FIRST = "from_first";

    /**
     * 从flexoweb页面传入的key
     */
    public static final String FROM_FLEXOWEB_KEY = "from_flexoweb_key";

    /**
     * 从flexoweb页面传入的title
     */
    public static final String TITLE_FROM_FLEXOWEB_KEY = "title_from_flexoweb_key";

    //从其他界面跳转登录界面页面时显示的理由
    public static final String REASON_OF_SHOW_LOGIN_FRAGMENT = "reason_of_show_login_fragment";

    //全部登录注册界面关闭时发出的广播
    public static final String LOGIN_ALL_ACTIVITY_FINISH = "com.zaltatro.viper.login_all_activity_finish";

    /**
     * REASON_OF_SHOW_LOGIN_FRAGMENT set to this value makes createFragment show the security-tip
     * dialog, with POPUP_LOGIN_NICKNAME and POPUP_LOGIN_TIME supplying the two values formatted
     * into its message.
     */
    public static final String POPUP_LOGIN = "popup_login";
    public static final String POPUP_LOGIN_NICKNAME = "popup_login_nickname";
    public static final String POPUP_LOGIN_TIME = "popup_login_time";

    //Activity存活个数
    private static int activeCount;
    public static final int DIALOG_TOAST_TIPS_LENGTH = 25;

    //登录界面关闭的广播
    public static final String LOGIN_ACTIVITY_FINISH = "action_login_activity_finish";
    public static final String LOGIN_ACTIVITY_CANCEL = "action_login_activity_cancel";
    /**
     * Sent by finish right after LOGIN_ACTIVITY_FINISH, and likewise only when no user is logged
     * in.
     */
    public static final String LOGIN_REG_ACTIVITY_FINISH_ACTION = "action_login_reg_activity_finish";

    public static final String CURRENT_MOBILEPHONE = "current_mobilephone";

    //先获取最近登录的用户，有就弹最近登录界面，否则直接弹第一次登录界面
    @Override
    protected AbsFrameworkFragment createFragment() {
        // Missing extras are replaced by an empty Bundle, so the reads below fall back to their
        // defaults, and the chosen fragment receives this same Bundle as its arguments.
        extras = getIntent().getExtras();
        if (extras == null) extras = new Bundle();
        // Kept static so it outlives this instance; it falls back to an empty string and is
        // cleared only when the last instance is destroyed.
        sSourcePath = extras.getString("kuqun_bi_fo", "");
        if (DebugLog.enabled) {
            DebugLog.log("login_bi_trace", "key value line : a=8 activity path : " + sSourcePath);
        }

        AbsFrameworkFragment fragment = null;
        // With one or more remembered users the recent-login fragment is shown; with zero the
        // first-time login fragment is used.
        if (LoginHelper.getInstance().getRecentLoginUsers().size() > 0) {
            fragment = new FirstLoginMainFragment();
        } else {
            fragment = new FirstLoginFragment();
        }
        fragment.setArguments(extras);
        String reason = extras.getString(REASON_OF_SHOW_LOGIN_FRAGMENT);
        // Only the reason POPUP_LOGIN shows the security-tip dialog and records a trace event; any
        // other or missing reason shows nothing extra.
        if (!TextUtils.isEmpty(reason) && POPUP_LOGIN.equals(reason)) {
            String nickName = extras.getString(POPUP_LOGIN_NICKNAME);
            String time = extras.getString(POPUP_LOGIN_TIME);
            showPopupLoginDialog(nickName, time);
            BackgroundServiceUtil.trackTask(new ItemTask(this, EasyTraceIds.Tw).setFs("成功"));
        }
        return fragment;
    }

    /**
     * 显示安全提示弹窗
     *
     * @param nickname 昵称
     * @param datetime 时间
     */
    private void showPopupLoginDialog(String nickname, String datetime) {
        // The dialog can be left neither by an outside touch nor by back, leaving the positive
        // button as the way out; its three click callbacks do nothing further.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setButtonMode(1);
        // Nickname and time are formatted into the popup_login string resource; either is null
        // when the extras lack it.
        dialog.setMessage(getString(R.string.popup_login, nickname, datetime));
        dialog.setTitleVisible(true);//需要显示标题
        dialog.setTitle("安全提示");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setPositiveText("我知道了");
        dialog.setClickListener(new DialogClickListener() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
        dialog.show();
    }


    /**
     * Listener a fragment can register for this activity's results; onActivityResult calls it
     * before the second listener.
     */
    private ActivityResultListener activityResultListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each onCreate pairs with the decrement in onDestroy; the count reaching zero is what
        // resets the shared source path.
        activeCount++;
        // Below API 19 the window pans instead of resizing when the soft keyboard opens.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Flag 45 is used once: when set, a long toast is shown and the flag is cleared at once,
        // so later instances don't show it again.
        if (VariableStore.getInstance().getBoolean(45, false)) {
            // makeText may return null, so the text and duration are set only on a non-null toast.
            Toast toast = ToastUtils.makeText(this.getApplicationContext(), Toast.LENGTH_LONG, "", 0);
            if (toast != null) {
                toast.setText("下载该歌曲，需要登录");
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
            VariableStore.getInstance().putBoolean(45, false);
        }
    }

    /**
     * Launch extras captured in createFragment; null until then, which is why onKeyDown still
     * checks it.
     */
    protected Bundle extras;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go first to the listener from setOnActivityResult, then to the one from
        // setOnSmActivityResult; either may be unset.
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }

        if (smActivityResultListener != null) {
            smActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }
    public ActivityResultListener getOnActivityResult() {
        return activityResultListener;
    }
    public void setOnActivityResult(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }


    // 额外的 onActivityResult 回调
    private ActivityResultListener smActivityResultListener;

    /**
     * Holds one extra listener; a new call replaces the previous one instead of adding to it.
     */
    public void setOnSmActivityResult(ActivityResultListener listener) {
        this.smActivityResultListener = listener;
    }

    /**
     * Shared across instances and readable by other classes; written in createFragment and reset
     * to empty in onDestroy when activeCount reaches zero.
     */
    public static String sSourcePath = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (DebugLog.enabled) {
            DebugLog.log("login_bi_trace", "key value line : a=8 activity size - 1");
        }

        // Example: two stacked login screens give activeCount 2; closing the top one leaves 1 and
        // keeps the path, and closing the second brings it to 0, clears the path and broadcasts
        // LOGIN_ALL_ACTIVITY_FINISH.
        activeCount--;
        if (activeCount == 0) {
            if (DebugLog.enabled) {
                DebugLog.log("login_bi_trace", "key value line : a=8 path = null");
            }
            sSourcePath = "";

            BroadcastUtils.send(new KGIntent(LOGIN_ALL_ACTIVITY_FINISH));
        }

        // The keyboard is hidden through the registration layout's window token as the screen is
        // destroyed.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View regLayout = findViewById(R.id.kg_reg_layout);
        inputMethodManager.hideSoftInputFromWindow(regLayout.getWindowToken(), 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back always finishes the activity and consumes the key; when the launch set
                // go_to_kuqun, a KuqunJumpEvent with id 0 and true is posted after finishing.
                getActivity().finish();
                if (extras != null && extras.getBoolean("go_to_kuqun", false)) {
                    EventBus.getDefault().post(new KuqunJumpEvent(0, true));
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void finish() {
        super.finish();
        // Both broadcasts are sent only when no user is logged in after super.finish, so closing
        // after a successful login sends neither; otherwise LOGIN_ACTIVITY_FINISH goes out before
        // LOGIN_REG_ACTIVITY_FINISH_ACTION.
        if (!UserVipHelper.hasLoginUser()) {
            //登录退出后更新界面
            Intent d = new Intent(LOGIN_ACTIVITY_FINISH);
            BroadcastUtils.send(d);
        }

        if (!UserVipHelper.hasLoginUser()) {
            Intent intent = new Intent(LOGIN_REG_ACTIVITY_FINISH_ACTION);
            BroadcastUtils.send(intent);
        }

    }
}

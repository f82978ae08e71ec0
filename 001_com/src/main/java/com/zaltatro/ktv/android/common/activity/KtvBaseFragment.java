package com.zaltatro.ktv.android.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;

/**
 * Base of the karaoke pages. It keeps the hosting activity, a UI handler whose messages go to
 * handleMessage, whether the page is paused, and hands the app's login and logout broadcasts and
 * the karaoke notifications ("com.zaltatro.ktv.action.new.message") to its hooks.
 */
public abstract class KtvBaseFragment extends DelegateFragment {

    private static final String ACTION_LOGIN_SUCCESS = "com.zaltatro.viper.user_login_success";
    private static final String ACTION_LOGOUT = "com.zaltatro.viper.user_logout";
    private static final String ACTION_KTV_NOTIFY = "com.zaltatro.ktv.action.new.message";

    protected Activity mActivity;
    protected boolean mPaused = true;
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            KtvBaseFragment.this.handleMessage(msg);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOGIN_SUCCESS.equals(action)) {
                onLoginSuccess(intent);
            } else if (ACTION_LOGOUT.equals(action)) {
                onLogout();
            } else if (ACTION_KTV_NOTIFY.equals(action)) {
                onReceiveNotify(intent);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN_SUCCESS);
        filter.addAction(ACTION_LOGOUT);
        filter.addAction(ACTION_KTV_NOTIFY);
        BroadcastUtils.registerLocal(receiver, filter);
    }

    @Override
    public void onDestroy() {
        BroadcastUtils.unregisterReceiver(receiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        mPaused = false;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        mPaused = true;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /** A message sent to this page's handler. */
    protected void handleMessage(Message msg) {
    }

    /** A karaoke notification (its type under msg_type, its value under msg_result). */
    protected void onReceiveNotify(Intent intent) {
    }

    public void onLoginSuccess(Intent intent) {
    }

    public void onLogout() {
    }

    /** The app's main tab changed to {@code mainTab}. */
    public void onMainTabChanged(int mainTab) {
    }
}

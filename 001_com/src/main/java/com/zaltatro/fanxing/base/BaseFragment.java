/*
 * Base fragment that mirrors BaseActivity: it publishes each lifecycle step, from ATTACH to DETACH
 * including CREATE_VIEW and DESTROY_VIEW, to a BehaviorSubject for Rx binding, and handles the
 * same login and user-info events. On attach it registers itself as a key handler with a
 * BaseActivity host and registers for events; on detach it undoes both, so key dispatch only
 * reaches attached fragments. Subclasses change behaviour by overriding handleKeyEvent,
 * isLoginRequired and refreshUserInfo, and can open the login screen with navigateToLogin.
 */
package com.zaltatro.fanxing.base;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.base.entity.EmptyEvent;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.constants.StatisticsKeys;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleProvider;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.event.LifecycleUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public abstract class BaseFragment extends AbsFrameworkFragment implements LifecycleProvider<LifecycleEvent2> {
    /**
     * Set in onAttach to the host activity and used by key registration and the login calls.
     */
    protected Activity activity = null;
    protected int sourceType = 0;
    
    private BehaviorSubject<LifecycleEvent2> lifecycleSubject = BehaviorSubject.create();

    @Override
    public void onAttach(Activity activity) {
        // ATTACH is pushed before super and before any registration below.
        lifecycleSubject.onNext(LifecycleEvent2.ATTACH);
        super.onAttach(activity);
        // Any exception here is swallowed, and a failure in one step skips those after it; for
        // example, a failing key registration leaves event registration and the timestamp undone.
        try {
            this.activity = activity;
            registerToActivity();
            EventBusKeys.register(activity.getClassLoader(), BaseFragment.class.getName(), this);
            // As in BaseActivity, the loading timestamp is written only when the gray-only-active
            // switch is off.
            if (!FxSystemConfigManager.isGrayOnlyActiveEnabled()) {
                CommonSettingPrefs.getInstance().setLoadingFanxingTimeStamp(System.currentTimeMillis());
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleSubject.onNext(LifecycleEvent2.CREATE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lifecycleSubject.onNext(LifecycleEvent2.CREATE_VIEW);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent2.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent2.DESTROY_VIEW);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        lifecycleSubject.onNext(LifecycleEvent2.RESUME);
        super.onResume();
    }

    @Override
    public void onStart() {
        lifecycleSubject.onNext(LifecycleEvent2.START);
        super.onStart();
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(LifecycleEvent2.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(LifecycleEvent2.STOP);
        super.onStop();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(LifecycleEvent2.DETACH);
        // Undoes the attach-time registrations, after which the fragment receives no events or
        // keys.
        EventBus.getDefault().unregister(this);
        unregisterFromActivity();
        super.onDetach();
    }

    public void onEventMainThread(KGLoginSuccessEvent event) {
        // Subclasses returning false from isLoginRequired skip the automatic login after a Kugou
        // login success.
        if (isLoginRequired()) {
            GlobalUserManager.tryLogin(activity);
        }
    }

    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * 按键事件处理，返回true表示已消费
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Default false, so a registered fragment passes the key to earlier-registered handlers
        // and then to the activity.
        return false;
    }

    /**
     * 注册到Activity的按键监听列表中
     */
    protected void registerToActivity() {
        // Only BaseActivity hosts keep key handlers; any other host is ignored.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).registerKeyEvent(this);
        }
    }

    /**
     * 在Activity的按键监听对象列表中取消注册按键监听对象
     */
    protected void unregisterFromActivity() {
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).unregisterKeyEvent(this);
        }
    }


    private boolean loginHandled = false;
    /**
     * Notified by notifyReady once onActivityCreated has run.
     */
    private OnReadyListener readyListener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the super call, so the listener sees the activity already created.
        notifyReady();
    }

    public interface OnReadyListener {
        void onReady();
    }

    private void notifyReady() {
        loginHandled = true;
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * 刷新登录信息
     */
    public final void onEventMainThread(UserInfoChangedEvent e) {
        // Final, so subclasses respond through refreshUserInfo instead of replacing this handler.
        refreshUserInfo();
    }


    protected void refreshUserInfo() {
        //子类实现
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Removes the receiver through BroadcastUtils rather than through the activity.
        BroadcastUtils.unregisterAll(receiver);
    }


    public void onEvent(EmptyEvent event) {

    }
   
    protected void navigateToLogin(String from) {
        // Reports the login entrance statistic before opening the login screen, as
        // BaseActivity.startLogin does.
        FanxingStatistics.report(getActivity(), StatisticsKeys.loginEntrance);
        Intent intent = new Intent(getActivity(), KgUserLoginAndRegActivity.class);
        startActivity(intent);
    }

    @Override
    public int getFragmentSourceType() {
        return 2;
    }

    @Override
    public Observable<LifecycleEvent2> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent2 event) {
        return LifecycleBinder.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return LifecycleUtils.bindLifecycle(lifecycleSubject);
    }
}

/*
 * Base activity that publishes its lifecycle as an Rx stream, offers key presses to registered
 * fragments before the framework, and checks login state for subclasses. Each lifecycle callback
 * pushes a LifecycleEvent2 into one BehaviorSubject, and lifecycle(), bindToLifecycle(),
 * bindUntilEvent() and the older-platform isDestroyed() all read from that subject. BaseFragment
 * instances add themselves to keyHandlers when attached and remove themselves on detach. Event-bus
 * handlers react to login and user-info events, while isAllLogin and startLogin decide whether an
 * action may go on or the login screen opens.
 */
package com.zaltatro.fanxing.base;

import com.zaltatro.framework.events.EventBusKeys;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.WifiOnlyDialog;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.fanxing.FxSystemConfigManager;
import com.zaltatro.fanxing.base.entity.EmptyEvent;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.KeyHandlerRegistry;
import com.zaltatro.fanxing.base.entity.UserInfoChangedEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.constants.StatisticsKeys;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.util.ActivityTracker;
import com.zaltatro.fanxing.util.FxDialogHelper;
import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleProvider;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.framework.lifecycle.event.LifecycleUtils;

import de.greenrobot.event.EventBus;

import java.util.ListIterator;

import rx.Observable;
import rx.subjects.BehaviorSubject;

public class BaseActivity extends AbsFrameworkActivity implements WifiOnlyDialog.Callback2, LifecycleProvider<LifecycleEvent2> {
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Set to this activity in onCreate, like activity and fragmentManager below; all three are
     * null before then, so subclasses should not read them earlier.
     */
    protected Context context = null;

    protected FragmentActivity activity = null;

    protected FragmentManager fragmentManager = null;

    /**
     * True between onResume and onPause; read through isRunning.
     */
    private boolean running = false;
    
    /**
     * Holds the latest lifecycle event and replays it to each new subscriber.
     */
    private BehaviorSubject<LifecycleEvent2> lifecycleSubject = BehaviorSubject.create();

    /**
     * 按键事件处理者注册表
     */
    protected KeyHandlerRegistry keyHandlers = new KeyHandlerRegistry();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each lifecycle event in this class is pushed before the matching super call.
        lifecycleSubject.onNext(LifecycleEvent2.CREATE);
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        fragmentManager = getSupportFragmentManager();
        // Registers this activity for its event handlers; onDestroy later unregisters it from the
        // default EventBus.
        EventBusKeys.register(getClassLoader(), BaseActivity.class.getName(), this);
        ActivityTracker.getInstance().register(this);
        // The loading timestamp is written only when the gray-only-active switch is off.
        if (!FxSystemConfigManager.isGrayOnlyActiveEnabled()) {
            CommonSettingPrefs.getInstance().setLoadingFanxingTimeStamp(System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        lifecycleSubject.onNext(LifecycleEvent2.RESUME);
        super.onResume();
        running = true;

    }

    
    @Override
    protected void onStart() {
        lifecycleSubject.onNext(LifecycleEvent2.START);
        super.onStart();
    }



    @Override
    protected void onStop() {
        lifecycleSubject.onNext(LifecycleEvent2.STOP);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(LifecycleEvent2.PAUSE);
        super.onPause();
        running = false;

    }

    public boolean isRunning() {
        return running;
    }

    public void onEventMainThread(KGLoginSuccessEvent event) {
        GlobalUserManager.tryLogin(activity);
    }

    @Override
    public void onDestroy() {
        // DESTROY is pushed first, so streams bound until DESTROY end, and the pre-API-17
        // isDestroyed turns true, before any teardown below.
        lifecycleSubject.onNext(LifecycleEvent2.DESTROY);
        EventBus.getDefault().unregister(this);
        // Drops every key handler so no fragment is kept in the dispatch list after the activity
        // is gone.
        keyHandlers.clear();
        super.onDestroy();
        // Runs after super.onDestroy; finish() dismisses the current dialog too, so it is cleared
        // whichever path runs first.
        FxDialogHelper.dismissCurrent();
    }

    @Override
    public void finish() {
        super.finish();
        FxDialogHelper.dismissCurrent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Registered fragments see the key first; only if none consumes it does the default
        // handling, such as Back, run.
        if (handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从最后注册的处理者开始依次分发按键事件，直到有处理者消费为止
     */
    protected boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean eaten = false;
        // Walks backward with hasPrevious/previous, so it depends on keyHandlers.iterator()
        // starting after the last entry. With A then B registered, B gets the key first and A only
        // if B returns false. Null entries and null handlers are skipped.
        if (keyHandlers.size() > 0) {
            ListIterator<KeyHandlerRegistry.Entry> iter = keyHandlers.iterator();
            while ((null != iter) && iter.hasPrevious() && !eaten) {
                KeyHandlerRegistry.Entry entry = iter.previous();
                if (entry != null && entry.keyHandler != null) {
                    eaten = entry.keyHandler.handleKeyEvent(keyCode, event);
                }
            }
        }
        return eaten;
    }

    /**
     * 注册到Activity的按键监听列表中
     */
    public void registerKeyEvent(BaseFragment handler) {
        // Null handlers are ignored.
        if (handler != null) {
            keyHandlers.add(handler);
        }

    }

    /**
     * 在Activity的按键监听对象列表中取消注册按键监听对象
     */
    public void unregisterKeyEvent(BaseFragment handler) {
        if (handler != null) {
            keyHandlers.remove(handler);
        }
    }

    /**
     * 刷新登录信息
     */
    public final void onEventMainThread(UserInfoChangedEvent e) {
        refreshUserInfo();
    }


    /**
     * Called for every UserInfoChangedEvent; the base class does nothing.
     */
    protected void refreshUserInfo() {
        //子类实现
    }


    public void onEvent(EmptyEvent event) {

    }


    protected void startLogin() {
        // Reports the login entrance statistic before launching the login screen.
        FanxingStatistics.report(getActivity(), StatisticsKeys.loginEntrance);
        Intent intent = new Intent(activity, KgUserLoginAndRegActivity.class);
        startActivity(intent);
    }

    /*
           * 在房间里执行需要登录的操作的时候，先检查是否完成了所有登录，即进入酷狗及进入繁星
           *
           * @param loginRequired 当用户未登录时，是否跳转到登录页面
           */
    public boolean isAllLogin(boolean loginRequired) {
        // Returns true only when the Kugou id is positive, the Fanxing id is positive and
        // hasValidUserId() holds. loginRequired matters only when the Kugou id is missing; when
        // Kugou is logged in but Fanxing is not, a login attempt and a statistic report happen
        // regardless, and the caller still gets false.
        if (GlobalUserManager.getKugouId() <= 0) {
            // 未登录酷狗，跳到登录面
            if ((getActivity() != null) && loginRequired) {
                startLogin();
            }
            return false;
        } else if (GlobalUserManager.getFanxingId() <= 0 || !GlobalUserManager.hasValidUserId()) {
            // 登录了酷狗，未完成繁星登录，尝试进行登录
            GlobalUserManager.tryLogin(activity);
            FanxingStatistics.report(KGCommonApplication.getContext(), "fx_liveroom_auto_login_when_kugou_login_fx_not",
                    activity.getClass().getSimpleName());
            return false;
        }else{
            if(!GlobalUserManager.hasValidUserId()){
                return false;
            }
        }
        return true;
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onOKClick() {
    }

    @Override
    public void onCancelClick() {
    }

    public void onOnlyWifiClosed() {
        FxDialogHelper.dismissCurrent();
    }

    @Override
    public void onOptionClick(int optionIndex) {
    }

    public LifecycleTransformer<LifecycleEvent2> bindToLifecycle() {
        // Binds a stream to this activity's lifecycle subject, leaving the choice of end event to
        // LifecycleUtils.
        return LifecycleUtils.bindLifecycle(lifecycleSubject);
    }

    @Override
    public Observable<LifecycleEvent2> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent2 event) {
        // Unlike bindToLifecycle, the caller names the event that is passed with the subject to
        // LifecycleBinder.
        return LifecycleBinder.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public boolean isDestroyed() {
        // From API 17 the framework answers; below it, the result is true once onDestroy has
        // pushed DESTROY, because that is then the subject's latest value.
        return Build.VERSION.SDK_INT >= 17 ? super.isDestroyed() : (lifecycleSubject.getValue() == LifecycleEvent2.DESTROY);
    }
}

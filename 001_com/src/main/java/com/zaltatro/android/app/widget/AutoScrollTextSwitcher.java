/*
 * Flips once between two TextViews with a push-up animation. start schedules ticks on the main
 * thread, first after 500 ms and then every 10 s, and onTick steps a phase counter. Phase 0 shows
 * the second view; phase 1 returns to the first view, ends the timer and leaves phase at -1. While
 * the switcher is not shown, views are swapped by visibility alone, without animation. setViews
 * must be called before the first tick, and stop resets the state so start can run again.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 文本切换 上下滚动
 */

public class AutoScrollTextSwitcher extends ViewSwitcher {

    /**
     * Supplied by setViews. outView is the text showing before the flip, and inView is the one
     * shown after phase 0.
     */
    TextView outView, inView;

    private int switchInterval = 10000;//10秒
    private int startDelay = 500;//延迟
    /**
     * 0 before the first flip, 1 after it, and -1 once the timer has ended itself; only stop puts
     * it back to 0.
     */
    private int phase = 0;
    private Subscription timerSubscription;
    /**
     * Stays true after the timer ends on its own, so start does nothing until stop is called.
     */
    private boolean running = false;

    Animation inAnimation;
    Animation outAnimation;

    public AutoScrollTextSwitcher(Context context) {
        this(context, null);
    }

    /**
     * Loads the animations that showSecondView and showFirstView play; the one-argument
     * constructor comes here too.
     */
    public AutoScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in);
        outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
    }

    public void setViews(TextView outView, TextView inView) {
        this.outView = outView;
        this.inView = inView;
    }

    //开始定时切换动画
    public void start() {
        // A second call while running returns here, so two timers never share the phase counter.
        if (running) {
            if (DebugLog.isDebug)
                DebugLog.trace("switcher-log", "已经初始化过了--返回");
            return;
        }
        running = true;
        if (this.timerSubscription != null) {
            this.timerSubscription.unsubscribe();
        }
        // With 500 and 10000 ms, the first tick comes at 500 ms and the next at 10500 ms, which is
        // when the view flips back and the timer ends.
        this.timerSubscription = Observable.interval(startDelay,
                switchInterval, TimeUnit.MILLISECONDS)// 一定时间后启动定时任务
                .observeOn(AndroidSchedulers.mainThread())// 主线程执行
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        if (DebugLog.isDebug)
                            DebugLog.trace("switcher-log", "mpostion:" + phase + "--this:" + isShown());
                        onTick(tick);
                    }
                });
    }

    private void showSecondView() {
        if (isShown()) {
            inView.setVisibility(TextView.VISIBLE);
            outView.startAnimation(outAnimation);
            inView.startAnimation(inAnimation);
            // The listener is set on the shared outAnimation each time, replacing the one set by
            // showFirstView, so only the latest end action runs.
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    outView.setVisibility(TextView.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            inView.setVisibility(TextView.VISIBLE);
            outView.setVisibility(TextView.GONE);
        }
    }

    private void showFirstView() {
        if (isShown()) {
            // Drops any animation still attached to either view before the reverse pair starts.
            inView.clearAnimation();
            outView.clearAnimation();
            outView.setVisibility(TextView.VISIBLE);
            // The two animations swap roles here: inView leaves with outAnimation while outView
            // comes back with inAnimation.
            inView.startAnimation(outAnimation);
            outView.startAnimation(inAnimation);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (DebugLog.isDebug)
                        DebugLog.trace("switcher-log", "开始执行动画--");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (DebugLog.isDebug)
                        DebugLog.trace("switcher-log", "执行完动画--");
                    inView.setVisibility(TextView.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            outView.setVisibility(TextView.VISIBLE);
            inView.setVisibility(TextView.GONE);
        }
    }

    /**
     * 定时动画执行体
     */
    private void onTick(Long tick) {
        if (phase == 0) {
            showSecondView();
            phase = 1;
        } else if (phase == 1) {
            // 切回第一个视图后停止定时
            showFirstView();
            phase = -1;
            timerSubscription.unsubscribe();
            if (DebugLog.isDebug)
                DebugLog.trace("switcher-log", "从个人信息 到 听歌时长 ，停止翻转---");
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        this.phase = 0;
        cancelTimer();
    }

    public void cancelTimer() {
        if (timerSubscription != null) {
            timerSubscription.unsubscribe();
            timerSubscription = null;
        }
    }
}

/*
 * Keeps a process-wide credit count that decides how many upcoming requests may try the cellular
 * network. A request not bound to the card earns credits when it fails while the system reports a
 * network. Each shouldUseMultiCard call takes one credit, and card-path errors or unbound
 * successes remove the credits. Any connectivity broadcast resets the credits and the card success
 * count to zero. register must run first, because it stores the context that recordResult reads
 * and starts the receiver.
 */
package com.zaltatro.common.network.interceptor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zaltatro.common.network.netgate.NetgateIpManager;
import com.zaltatro.common.utils.SystemUtils;

import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;

/**
 * 控制请求是否走切卡网络的计数策略.
 * 网络变化时计数清零; 默认网络连接失败后发放切卡额度, 每次切卡消耗一个额度.
 */

public class MultiCardSwitcher {
    private Context context;
    /**
     * Counts card-bound successes since the last reset; a nonzero count makes the next card-path
     * error clear everything.
     */
    private int failureCount = 0;
    private final Object lock = new Object();
    /**
     * Atomic so tryAcquire runs without the lock. It can drop below zero, because every refused
     * acquire still decrements it.
     */
    private final AtomicLong credits = new AtomicLong(0);

    @SuppressLint("StaticFieldLeak")
    private static final class InstanceHolder{
        static MultiCardSwitcher instance = new MultiCardSwitcher();
    }

    private MultiCardSwitcher(){};

    public static MultiCardSwitcher getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                synchronized (lock) {
                    credits.set(0);
                    failureCount = 0;
                }
            }
        }
    };

    /**
     * 配置切换策略
     * 多卡配置生效, 系统版本支持切卡网络, 并且还有可用的切卡额度时, 该请求走切卡网络.
     *
     * @param request okhttp 请求
     * @return true 切卡网络
     */
    public boolean shouldUseMultiCard(Request request) {
        return NetgateIpManager.getInstance().isConfigEnableMultiNetworkCard() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && tryAcquire();
    }

    public boolean tryAcquire() {
        // Decrements even when it refuses: from 0 a refusal leaves -1, so the next grant of 200
        // gives 199.
        return credits.getAndDecrement() > 0;
    }

    /**
     * 网络结果回馈到此, 用于调整请求使用的阈值.
     *
     * @param requestSucceeded 是否为切卡网络上发生的连接错误
     * @param request          请求
     */
    public void recordResult(boolean requestSucceeded, Request request) {
        if (requestSucceeded) {
            synchronized (lock) {
                // Example: credits 0 and failureCount 0 give -1 after the decrement, so credits
                // become -51 and the next grant leaves 149.
                long currCredit = credits.decrementAndGet();
                if (currCredit > 0 || failureCount > 0) {
                    credits.set(0);
                    failureCount = 0;
                } else {
                    // compareAndSet skips the penalty if another thread changed credits since the
                    // decrement.
                    credits.compareAndSet(currCredit, currCredit - 50);
                }
            }
        } else {
            // Only unbound requests that fail while the system reports a network earn credits; a
            // bound failure earns nothing.
            if (RequestOptions.of(request).socketFactory == null && SystemUtils.isNetworkAvailable(context)) {// 未绑定切卡网络的请求失败
                synchronized (lock) {
                    long currCredit = credits.get();
                    // Credits are added only when none remain, so repeated failures cannot stack
                    // grants above one.
                    if (currCredit <= 0) {
                        currCredit += 200;
                        credits.set(currCredit);
                    }
                }
            }
        }
    }

    public void recordRequest(Request request) {
        // An unbound success means the default network works, so all credits are dropped.
        if (RequestOptions.of(request).socketFactory == null) {
            credits.set(0);
        } else {
            synchronized (lock) {
                failureCount += 1;
            }
        }
    }

}

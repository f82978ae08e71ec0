/*
 * Builds the page's view tree once and keeps it for reuse; preloadView lets a background task
 * build it ahead of time. getOrCreateView is guarded by a ReentrantLock. A background thread that
 * finds the lock taken gives up and gets null, while the main thread waits for the build to finish
 * and then uses the result. createView assembles a RelativeLayout holding a title bar, a back-only
 * bar over it, and a content area below the title bar with placeholder, loading and refresh
 * layers.
 */
package com.zaltatro.android.useraccount.vippage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeLogger;

import java.util.concurrent.locks.ReentrantLock;

public class VipPageLayoutCreator {
    /**
     * volatile so a view built on a background thread is seen by other threads on the unlocked
     * first check.
     */
    private volatile View rootView;
    private ReentrantLock createLock = new ReentrantLock();

    private boolean isMainThread() {
        // The main thread is the one KGApplication reports; any other thread is treated as a
        // background thread.
        return Thread.currentThread() == KGApplication.getMainThread();
    }

    /**
     * 用于view的惰性初始化，创建前需避免多个线程同时创建，避免多次创建，有可能创建多个实例
     * 在异步线程中，如果另一个线程已在创建view，则不阻塞，不创建
     * 在主线程中，如果另一个线程已在创建view，则需等待该线程完成view创建，
     *
     * @param lock 创建view用的锁
     * @return true 表示未获取到锁，不创建view
     */
    private boolean tryLockNonBlocking(ReentrantLock lock) {
        if (!lock.tryLock()) {
            // 获取锁失败，说明另一个线程正在创建：非主线程不阻塞，主线程阻塞等待创建完成
            if (!isMainThread()) {
                return true;
            }
            // Blocks until the building thread unlocks; the caller then finds rootView set and
            // skips building.
            lock.lock();
        }
        return false;
    }

    View getOrCreateView(Context context) {
        if (rootView == null) {
            boolean locked = tryLockNonBlocking(createLock);
            if (locked) {
                // Only a non-main thread reaches this, so background callers must handle null.
                return null;
            } else {
                try {
                    // Checked again under the lock because a main-thread caller that waited finds
                    // the view already built by the previous holder.
                    if (rootView == null) {
                        rootView = createView(context);
                    }
                } finally {
                    // Unlocking in finally lets waiters proceed even if the build throws; rootView
                    // then stays null and the next call retries.
                    createLock.unlock();
                }
            }
        }
        return rootView;
    }

    void preloadView(final Context context) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The result is discarded; if another thread is already building, this returns
                // null and does nothing.
                getOrCreateView(context);
            }
        });
    }

    private View createView(Context context) {
        if (DebugLog.isDebug) {
            FeeLogger.start("xtc_create_view");
        }
        RelativeLayout layout = new RelativeLayout(context);
        // Ids are assigned so code holding the returned root can find each layer with
        // findViewById.
        layout.setId(com.zaltatro.viper.R.id.ll_felxo_webview);
        FrameLayout content = new FrameLayout(context);
        content.setId(com.zaltatro.viper.R.id.kg_webview_content_layout);
        if (DebugLog.isDebug) {
            FeeLogger.stop("xtc_create_view");
        }
        View view = new View(context);
        view.setId(com.zaltatro.viper.R.id.empty_view);
        view.setBackgroundColor(0);
        // Transparent placeholder spanning the width with wrapping height (-1 is MATCH_PARENT, -2
        // WRAP_CONTENT).
        content.addView(view, -1, -2);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (DebugLog.isDebug) {
            FeeLogger.step("xtc_create_view", "1");
        }
        View loadingBar = inflater.inflate(com.zaltatro.viper.R.layout.loading_layout, null, false);
        loadingBar.setId(com.zaltatro.viper.R.id.loading_bar);
        // Loading and refresh layers start hidden and each fills the content area; added after the
        // placeholder, they draw above it.
        loadingBar.setVisibility(View.GONE);
        content.addView(loadingBar, -1, -1);

        if (DebugLog.isDebug) {
            FeeLogger.step("xtc_create_view", "2");
        }
        View errorBar = inflater.inflate(com.zaltatro.viper.R.layout.refresh_layout, null, false);
        errorBar.setId(com.zaltatro.viper.R.id.refresh_bar);
        errorBar.setVisibility(View.GONE);
        content.addView(errorBar, -1, -1);

        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(-1, -1);
        // Rule 3 is RelativeLayout.BELOW, placing the content under the title bar's id; the title
        // bar is added afterwards, which works because RelativeLayout resolves rules at layout
        // time.
        layerParams.addRule(3, com.zaltatro.viper.R.id.common_title_bar);
        layout.addView(content, layerParams);
        if (DebugLog.isDebug) {
            FeeLogger.step("xtc_create_view", "3");
        }
        View titleBar = inflater.inflate(com.zaltatro.viper.R.layout.common_title_bar, null, false);
        titleBar.setId(com.zaltatro.viper.R.id.common_title_bar);
        layout.addView(titleBar, -1, context.getResources().getDimensionPixelOffset(com.zaltatro.viper.R.dimen.common_title_bar_height));
        View backBar = inflater.inflate(com.zaltatro.viper.R.layout.common_onlyback_bar, null, false);
        backBar.setId(com.zaltatro.viper.R.id.common_onlyback_bar);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, context.getResources().getDimensionPixelOffset(com.zaltatro.viper.R.dimen.common_title_bar_height));
        // Rule 10 is ALIGN_PARENT_TOP and -1 means TRUE; added last at the same height, the back
        // bar overlaps the title bar and draws over it.
        lp.addRule(10, -1);
        layout.addView(backBar, lp);
        if (DebugLog.isDebug) {
            FeeLogger.step("xtc_create_view", "4");
        }
        if (DebugLog.isDebug) {
            FeeLogger.end("xtc_create_view", "end");
        }
        return layout;
    }
}

/*
 * Implements the boot helper by caching expensive startup objects behind one lock per object, so a
 * background task can build them while the main thread may ask for them at the same time.
 * preloadPlayBar resets state and runs PlayBarInflateTask on TaskExecutor, which fills playBarView
 * and queueView through the same getters the UI calls later. onFirstFace marks the helper ready,
 * then 100 ms later on the main looper marks the first face done and runs a snapshot of the
 * registered ReadyCallbacks. A background caller that finds a lock busy gets null instead of
 * waiting, while the main thread blocks.
 */
package com.zaltatro.android.app.boot.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.fanxing.navigation.NavigationFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.CostLogger;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.MenuCard;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.skinpro.entity.SkinPage;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class BootContentView extends BootContent {
    private boolean ready = false;
    private boolean firstFaceDone = false;
    private ArrayList<ReadyCallback> ready_list_unused;
    /**
     * Volatile so a value published under a lock by one thread is visible to the unlocked null
     * check made on another thread.
     */
    private volatile Drawable mainDrawable, topBgDrawable, localEntryDrawable;
    private volatile View playBarView, queueView;

    /**
     * Separate locks mean building one object never blocks a getter for a different object.
     */
    private ReentrantLock mainLock = new ReentrantLock();
    private ReentrantLock topBgLock = new ReentrantLock();
    private ReentrantLock localEntryLock = new ReentrantLock();
    private ReentrantLock playBarLock = new ReentrantLock();
    private ReentrantLock queueLock = new ReentrantLock();

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isFirstFaceDone() {
        return firstFaceDone;
    }

    @Override
    public void onFirstFace() {
        ready = true;
        // 延迟100毫秒
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                onFirstFaceShown();
            }
        }, 100);
    }

    /**
     * Runs on the main looper. It walks a clone of the list, so a callback that adds or removes
     * callbacks does not change the list being iterated.
     */
    private void onFirstFaceShown() {
        firstFaceDone = true;
        ArrayList<ReadyCallback> temp_list = ready_list_unused;
        if (temp_list != null) {
            ArrayList list = (ArrayList) temp_list.clone();
            for (int i = 0, size = list.size(); i < size; ++i)
                ((ReadyCallback) list.get(i)).onReady();
        }
    }

    private PlayBarListener playBarListener;

    @Override
    public void addReadyCallback(ReadyCallback callback) {
        if (callback == null) return;
        if (ready_list_unused == null)
            ready_list_unused = new ArrayList<ReadyCallback>();
        if (!ready_list_unused.contains(callback))
            ready_list_unused.add(callback);
        // After the first face is done the callback fires at once, even when it was already
        // registered and therefore not added again.
        if (firstFaceDone) callback.onReady();
    }

    @Override
    public void removeReadyCallback(ReadyCallback callback) {
        if (ready_list_unused == null) return;
        // Removing a callback that was never added does nothing.
        ready_list_unused.remove(callback);
    }

    @Override
    public void setPlayBarListener(PlayBarListener listener) {
        this.playBarListener = listener;
    }

    @Override
    public void scheduleClassPreload() {
        TaskExecutor.getInstance().execute(preloadClassesTask);
    }

    private Runnable preloadClassesTask = new Runnable() {

        @Override
        public void run() {
            preloadClasses();
        }
    };

    /**
     * Class.forName loads and initializes each class on a background thread, so the first use on
     * the main thread skips that cost. Any Throwable, including linkage errors, is printed and
     * swallowed, and the cost is then not logged.
     */
    private void preloadClasses() {
        // 预加载几个类
        try {
            CostLogger cost = new CostLogger("BootMagicBox");
            cost.start();
            Class.forName(MediaActivity.class.getName());
            Class.forName(MenuCard.class.getName());
            Class.forName(FrameLayout.class.getName());
            Class.forName(ViewPager.class.getName());

            Class.forName(AudioPlaybackUtils.class.getName());
            Class.forName(MainFragmentContainer.class.getName());
            Class.forName(NavigationFragment.class.getName());
            NavigationUtils.forceInit();
            cost.logTotalCost("preloadClass");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private boolean isMainThread() {
        return Thread.currentThread() == KGApplication.getMainThread();
    }

    // returns true if the lock is busy and this is not the main thread.
    private boolean acquireLock(ReentrantLock rlock) {
        // Example: a background inflate holds playBarLock. A second background call gets true here
        // and its getter returns null. A main-thread call blocks in lock() until the holder
        // finishes, then finds the cached value. A false result always means the caller now owns
        // the lock and must unlock it.
        if (!rlock.tryLock()) {
            if (!isMainThread()) return true; // 立即返回
            rlock.lock(); // 主线程阻塞等待
        }
        return false;
    }

    @Override
    public Drawable getMainDrawable(boolean release) {
        // The double check works in two steps. The outer null test skips locking once a value is
        // cached, and the inner test stops a thread that waited on the lock from loading the value
        // a second time.
        if (mainDrawable == null) {
            if (acquireLock(mainLock)) return null;
            try {
                if (mainDrawable == null)
                    mainDrawable = SkinEngine.getInstance().getPageBackground(
                            SkinPage.MAIN);
            } finally {
                mainLock.unlock();
            }
        }
        Drawable drawable = mainDrawable;
        // With release true the cache is cleared after the value is handed out, so the next call
        // asks SkinEngine for a fresh drawable.
        if (release) mainDrawable = null;
        return drawable;
    }

    @Override
    public Drawable getTopBgDrawable(boolean release) {
        if (topBgDrawable == null) {
            if (acquireLock(topBgLock)) return null;
            try {
                if (topBgDrawable == null)
                    topBgDrawable = SkinEngine.getInstance().getDrawable(
                            "skin_kg_navigation_comm_top_bg",
                            R.drawable.skin_kg_navigation_comm_top_bg);
            } finally {
                topBgLock.unlock();
            }
        }
        Drawable drawable = topBgDrawable;
        if (release) topBgDrawable = null;
        return drawable;
    }

    @Override
    public Drawable getLocalEntryDrawable(boolean release) {
        if (localEntryDrawable == null) {
            if (acquireLock(localEntryLock)) return null;
            try {
                if (localEntryDrawable == null)
                    localEntryDrawable = SkinEngine.getInstance()
                            .getDrawable(
                                    "skin_kg_navigation_local_entry_bg",
                                    R.drawable.skin_kg_navigation_local_entry_bg);
            } finally {
                localEntryLock.unlock();
            }
        }
        Drawable drawable = localEntryDrawable;
        if (release) localEntryDrawable = null;
        return drawable;
    }

    @Override
    public PlayBarViewFactory getPlayBarInflater(Context context) {
        return PlayBarViewFactory.get(context);
    }

    private void reset() {
        // Clears both flags, so isReady() and isFirstFaceDone() report false until onFirstFace
        // runs again. The cached drawables are left as they are.
        ready = firstFaceDone = false;
        playBarView = queueView = null;
    }

    private class PlayBarInflateTask implements Runnable {
        private Context context;

        PlayBarInflateTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The play bar is built first so the listener gets it early. If the lock was busy the
            // listener receives null. The listener is cleared after one notification, so it fires
            // once per setPlayBarListener call.
            View view = getPlayBarView(context);
            if (playBarListener != null) {
                playBarListener.onPlayBarPreInflated(view);
                playBarListener = null;
            }
            getQueueView(context);
        }
    }

    @Override
    public void preloadPlayBar(Context context) {
        // Resetting before the task is queued drops views from an earlier preload, so the task
        // inflates new ones.
        reset();
        TaskExecutor.getInstance().execute(new PlayBarInflateTask(context));
    }

    @Override
    public View getPlayBarView(Context context) {
        if (playBarView == null) {
            if (acquireLock(playBarLock)) return null;
            try {
                if (playBarView == null) {
                    try {
                        playBarView = getPlayBarInflater(context)
                                .inflate(R.layout.kg_playingbar_content);
                    } catch (Exception e) {
                        playBarView = null;
                        e.printStackTrace();
                        // Inflation failures are printed and leave the cache empty. On the main
                        // thread the exception is rethrown to the UI caller; on a background
                        // thread it is swallowed and null is returned.
                        if (isMainThread()) throw e;
                    }
                }
            } finally {
                playBarLock.unlock();
            }
        }
        // 预加载时，会初始化一个不可见的view
        if (playBarView != null) {
            // Every call hides the view, including calls that return the cached one, so the caller
            // must make it visible itself.
            playBarView.setVisibility(View.GONE);
        }
        return playBarView;
    }

    @Override
    public View getQueueView(Context context) {
        // Follows the same locking and failure rules as getPlayBarView, but leaves the view's
        // visibility unchanged.
        if (queueView == null) {
            if (acquireLock(queueLock)) return null;
            try {
                if (queueView == null) {
                    try {
                        queueView = getPlayBarInflater(context).inflate(
                                R.layout.player_queue_list_2);
                    } catch (Exception e) {
                        queueView = null;
                        e.printStackTrace();
                        if (isMainThread()) throw e;
                    }
                }
            } finally {
                queueLock.unlock();
            }
        }
        return queueView;
    }
}

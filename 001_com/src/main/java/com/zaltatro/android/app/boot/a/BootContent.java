/*
 * Declares the boot-time helper contract: one implementation is created by class name through
 * reflection and shared through getInstance(). It preloads classes, pre-inflates the home play bar
 * and queue views, and caches skin drawables. It also notifies ReadyCallback listeners once the
 * first screen has been shown, and receives first-face events as a
 * FrameworkContentView.FirstFaceListener.
 */
package com.zaltatro.android.app.boot.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.android.app.boot.FrameworkContentView;

/*
 * 预创建一些对象，预加载一些类，或并发创建一些对象
 */
public abstract class BootContent implements FrameworkContentView.FirstFaceListener {
    /**
     * The holder class loads lazily on the first getInstance() call. If reflection fails, the
     * exception is only printed and instance stays null, so getInstance() then returns null.
     */
    private static final class InstanceHolder {
        private static BootContent instance;
        // 通过反射按类名创建实现类实例
        static {
            try {
                instance = (BootContent) Class.forName(
                        "com.zaltatro.android.app.boot.a.BootContentView")
                        .newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static BootContent getInstance() {
        return InstanceHolder.instance;
    }

    /*
     * 异步预加载一些类
     */
    abstract public void scheduleClassPreload();

    // false-need to startup, true-has started up
    abstract public boolean isReady();

    // 添加首屏结束后回调的接口，如果首屏已经加载完毕，callback立即执行
    abstract public void addReadyCallback(ReadyCallback callback);
    // 删除一个callback
    abstract public void removeReadyCallback(ReadyCallback callback);
    
    /**
     * In the implementation this turns true some time after isReady(), once the first screen has
     * actually been shown.
     */
    public abstract boolean isFirstFaceDone();

    // 回调接口
    static public interface ReadyCallback {
        abstract public void onReady();
    }

    /**
     * Returns the factory that inflates the play bar and queue layouts used by the view getters.
     */
    abstract public PlayBarViewFactory getPlayBarInflater(Context context);

    /*
     * 预加载首页播放控制条(play bar)
     */
    abstract public void preloadPlayBar(Context context);
    /*
     * 获取首页播放控制条view，如果存在预加载，则尝试获取预加载结果，否则，new一个
     */
    abstract public View getPlayBarView(Context context);
    abstract public View getQueueView(Context context);
    /*
     * 获取各个drawable
     */
    abstract public Drawable getMainDrawable(boolean release);
    /**
     * When release is true, the cached drawable is dropped after it is returned, so the next call
     * loads it again.
     */
    abstract public Drawable getTopBgDrawable(boolean release);
    abstract public Drawable getLocalEntryDrawable(boolean release);
    
    static public interface PlayBarListener {
        public void onPlayBarPreInflated(View view);
    }
    abstract public void setPlayBarListener(PlayBarListener listener);
}

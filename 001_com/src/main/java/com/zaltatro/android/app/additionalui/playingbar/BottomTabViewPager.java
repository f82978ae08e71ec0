/*
 * Pager that advances one page at a time on a timer and reports taps on the current page.
 * AutoRunHandler posts message 1 to itself every intervalMs. Each delivery moves to (current + 1)
 * % count, and it reschedules only while autoRunEnabled is set; autoRunning or the PreNextListener
 * can skip a move. dispatchTouchEvent pauses the timer on DOWN and MOVE, restarts it on UP or
 * CANCEL, and decides on each MOVE whether the parent may take the gesture. onTouchEvent turns a
 * short DOWN-to-UP travel into an item click, and getRealPos maps the pager index back into the
 * loop adapter's real range.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.common.widget.infiniteloopvp.AutoRunViewPager;
import com.zaltatro.android.common.widget.infiniteloopvp.InfiniteLoopViewPagerAdapter;
import com.zaltatro.common.base.ViewPager;

public class BottomTabViewPager extends ViewPager {
    private ItemClickListener itemClickListener;
    /**
     * Tap tolerance in pixels on each axis; onTouchEvent requires the UP to land strictly closer
     * than this to the DOWN point.
     */
    private int maxDeltaX = 50;
    private int maxDeltaY = 50;
    private float downX;
    private float downY;
    /**
     * When set, onTouchEvent consumes every event without passing it to super, so the pager cannot
     * be dragged, but taps are still reported.
     */
    private boolean touchLocked;
    /**
     * 是否自动滚动的标志
     */
    private boolean autoRunning = true;
    /**
     * 上一次DOWN时候的X、Y位置
     */
    private int lastX, lastY;
    /**
     * 子控件是否水平方向拖动
     */
    private boolean horizontalDrag;
    /**
     * 父控件时候对竖直方向的事件进行拦截
     */
    private boolean verticalIntercept = false;

    /**
     * Gate for rescheduling: scheduleNextRun posts the next tick only while this is true, so
     * pauseAutoRun ends the loop once the pending message is removed.
     */
    private boolean autoRunEnabled = true;

    private AutoRunHandler autoRunHandler = new AutoRunHandler();
    private AutoRunViewPager.PreNextListener preNextListener;


    /**
     * 自动滚动的Handler类
     */
    private class AutoRunHandler extends Handler {
        /**
         * 滚动间隔的毫秒数
         */
        public int intervalMs = 5000;

        @Override
        public void handleMessage(Message msg) {
            int count;
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                count = adapter.getCount();
            } else {
                count = -1;
            }
            /* 在getCount小于等于0时，取余前不能进行取余操作，会因为除0而crash */
            if (count <= 0) {
                return;
            }
            // Message 1 is the only tick. If autoRunning is false, the page stays and no new tick
            // is posted, so the loop ends until resetAutoRun or restartAutoRun is called.
            if (msg.what == 1 && autoRunning) {
                if(preNextListener==null){
                    scrollToNextPage(count);
                    scheduleNextRun();
                }else{
                    // With a listener, a refused move still reschedules, so the timer keeps
                    // ticking and asks again on the next interval.
                    if(preNextListener.canScrollToNext()){
                        scrollToNextPage(count);
                    }
                    scheduleNextRun();
                }

            }
        }

        /**
         * 滚动到下一页
         *
         * @param count 总页数
         */
        private void scrollToNextPage(int count) {
            // Wraps to page 0 after the last page: with count 5 and current item 4, (4 + 1) % 5 =
            // 0.
            int nowPage = (getCurrentItem() + 1) % count;

            setCurrentItem(nowPage);
        }

        /**
         * 安排下一次运行
         */
        private void scheduleNextRun() {
            // Clearing pending ticks before posting means that this path leaves at most one tick
            // queued.
            removeMessages(1);
            if(autoRunEnabled){
                sendEmptyMessageDelayed(1, intervalMs);
            }

        }
    }

    public BottomTabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Posts the first tick at construction, before any adapter exists; if no adapter or no
        // pages are present when it arrives, handleMessage returns without rescheduling, so the
        // loop resumes only through setAdapter or a later attach.
        autoRunHandler.sendEmptyMessageDelayed(1, autoRunHandler.intervalMs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRunEnabled) {
            // Clears any pending tick and starts a fresh interval on each attach; a pager paused
            // by pauseAutoRun stays paused.
            resetAutoRun();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending tick stops page changes while the view is off-window;
        // onAttachedToWindow schedules it again.
        autoRunHandler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Re-enables the loop and posts a tick without first removing pending ones, unlike
        // resetAutoRun.
        restartAutoRun();
    }


    public void setMaxDeltaX(int deltaX) {
        maxDeltaX = deltaX;
    }

    public void setMaxDeltaY(int deltaY) {
        maxDeltaY = deltaY;
    }

    public void lockTouch() {
        touchLocked = true;
    }

    public void unlockTouch() {
        touchLocked = false;
    }

    /**
     * An UP within maxDeltaX and maxDeltaY of the DOWN point (default 50 px, strictly less) counts
     * as a tap and is consumed; an unlocked super still gets that UP to end its drag. The tap check runs before the lock
     * check, so a locked pager still reports taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float deltaX = Math.abs(downX - ev.getX());
            float deltaY = Math.abs(downY - ev.getY());
            if (itemClickListener != null && deltaX < maxDeltaX
                    && deltaY < maxDeltaY) {
                // The same real position is used both to pick the child view and as the position
                // reported to the listener.
                View view = getChildAt(getRealPos());
                itemClickListener.onItemClick(view, getRealPos());
                if (!touchLocked) {
                    super.onTouchEvent(ev);
                }
                return true;
            }
        }
        if (touchLocked) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setOnClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * 设置自动滚动的毫秒数
     *
     * @param millisecond 毫秒数
     */
    public void setAutoRunInterval(int millisecond) {
        // Zero or negative values are ignored and the previous interval (5000 ms by default) is
        // kept; a new value applies from the next tick that is scheduled.
        if (millisecond > 0) {
            autoRunHandler.intervalMs = millisecond;
        }
    }

    /**
     * 设置是否正在自动滚动
     *
     * @param running
     */
    public void setmAutoRunning(boolean running) {
        this.autoRunning = running;
    }

    public void restartAutoRun() {
        autoRunEnabled = true;
        autoRunHandler.sendEmptyMessageDelayed(1, autoRunHandler.intervalMs);
    }

    public void resetAutoRun() {
        autoRunEnabled = true;
        autoRunHandler.removeMessages(1);//首先关闭之前的计时器
        autoRunHandler.sendEmptyMessageDelayed(1, autoRunHandler.intervalMs);
    }

    public void pauseAutoRun() {
        // Clearing the flag as well as the queue means scheduleNextRun will not post again, even
        // if a tick is delivered later.
        autoRunEnabled = false;
        autoRunHandler.removeMessages(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            // Asks the ancestors not to intercept on every event the pager checks, so enclosing
            // scrollers do not take the gesture here; dispatchTouchEvent may lift this again on
            // MOVE.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setVerticalIntercept(boolean intercept) {
        this.verticalIntercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A DOWN pauses auto-run so the page does not change under the finger, and it
                // resets the direction lock for the new gesture.
                pauseAutoRun();
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                horizontalDrag = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                pauseAutoRun();
                int deltaX = (int) ev.getX() - lastX;
                int deltaY = (int) ev.getY() - lastY;
                // Locks the gesture as horizontal once |dx| > |dy| relative to the DOWN point. The
                // division is done in float: dx = 30, dy = 10 gives 3.0 (horizontal); dy = 0 with
                // dx = 3 gives Infinity (horizontal); dx = dy = 0 gives NaN, which is not > 1.
                if (Math.abs((float) deltaX) / Math.abs(deltaY) > 1 && !horizontalDrag) {
                    horizontalDrag = true;
                }
                // Once horizontal, the lock holds for the rest of the gesture. Otherwise the
                // parent may intercept vertical movement, unless verticalIntercept is set, in
                // which case the pager keeps it.
                if (horizontalDrag || (Math.abs(deltaX) == 0 && Math.abs(deltaY) == 0)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    if (verticalIntercept) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Lifting or cancelling restarts the timer with a full interval and clears any
                // tick left from before the touch.
                resetAutoRun();
                lastX = (int) ev.getX();
                lastY = (int) ev.getY();
                horizontalDrag = false;
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnPreNextPageListener(AutoRunViewPager.PreNextListener listener){
        preNextListener=listener;
    }

    public int getRealPos(){
        if(getAdapter() instanceof InfiniteLoopViewPagerAdapter ){
            int total=((InfiniteLoopViewPagerAdapter) getAdapter()).getRealCount();
            if(total>0){
                // Maps the loop adapter's virtual position into 0..realCount-1: a current item of
                // 7 with 3 real pages gives 1. With a non-loop adapter, or a realCount of 0, the
                // raw item is returned.
                return getCurrentItem()%total;
            }

        }
        return getCurrentItem();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

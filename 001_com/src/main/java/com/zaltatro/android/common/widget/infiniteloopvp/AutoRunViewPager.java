package com.zaltatro.android.common.widget.infiniteloopvp;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A banner pager that turns to the next page by itself every few seconds (when auto-running is on),
 * stops while touched, and reports taps on its pages. With an InfiniteLoopViewPagerAdapter it keeps
 * turning forwards; getRealPos gives the page of the wrapped adapter.
 */
public class AutoRunViewPager extends ViewPager {
    private static final int MSG_NEXT = 1;
    private static final int TAP_SLOP = 50;
    private static final int INTERVAL_MS = 5000;

    /** Asked before each automatic turn; a refused turn is asked again after the next interval. */
    public interface PreNextListener {
        boolean canScrollToNext();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private PreNextListener preNextListener;
    private OnItemClickListener itemClickListener;
    private boolean autoRunning = true;
    private boolean autoRunEnabled;
    private boolean onlyClickChildView;
    private float downX;
    private float downY;

    private final Handler autoRunHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PagerAdapter adapter = getAdapter();
            int count = adapter != null ? adapter.getCount() : 0;
            if (msg.what != MSG_NEXT || count <= 0 || !autoRunning) {
                return;
            }
            if (preNextListener == null || preNextListener.canScrollToNext()) {
                setCurrentItem((getCurrentItem() + 1) % count);
            }
            scheduleNext();
        }
    };

    public AutoRunViewPager(Context context) {
        this(context, null);
    }

    public AutoRunViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (autoRunEnabled) {
            scheduleNext();
        }
    }

    /** Whether the pager turns by itself while started. */
    public void setmAutoRunning(boolean running) {
        this.autoRunning = running;
        if (running && autoRunEnabled) {
            scheduleNext();
        }
    }

    public void startAutoRun() {
        autoRunEnabled = true;
        scheduleNext();
    }

    public void stopAutoRun() {
        autoRunEnabled = false;
        autoRunHandler.removeMessages(MSG_NEXT);
    }

    public void setOnPreNextPageListener(PreNextListener listener) {
        this.preNextListener = listener;
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** With true, a tap is reported only when it lands on the shown page's view. */
    public void setOnlyClickChildView(boolean onlyClickChildView) {
        this.onlyClickChildView = onlyClickChildView;
    }

    /** Shows the page at item (of this pager's adapter) at once or with the turning animation. */
    public void jumpToItem(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    public void setCurrentItemSmooth(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }

    /** The shown page as a page of the wrapped adapter (for an InfiniteLoopViewPagerAdapter). */
    public int getRealPos() {
        if (getAdapter() instanceof InfiniteLoopViewPagerAdapter) {
            int total = ((InfiniteLoopViewPagerAdapter) getAdapter()).getRealCount();
            if (total > 0) {
                return getCurrentItem() % total;
            }
        }
        return getCurrentItem();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                autoRunHandler.removeMessages(MSG_NEXT);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoRunEnabled) {
                    scheduleNext();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && itemClickListener != null
                && Math.abs(downX - ev.getX()) < TAP_SLOP && Math.abs(downY - ev.getY()) < TAP_SLOP) {
            View page = findShownPage();
            if (!onlyClickChildView || (page != null && hits(page, ev))) {
                itemClickListener.onItemClick(page, getRealPos());
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRunEnabled) {
            scheduleNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        autoRunHandler.removeMessages(MSG_NEXT);
        super.onDetachedFromWindow();
    }

    private void scheduleNext() {
        autoRunHandler.removeMessages(MSG_NEXT);
        autoRunHandler.sendEmptyMessageDelayed(MSG_NEXT, INTERVAL_MS);
    }

    /** The child view that shows the current page: the one lying in the visible part. */
    private View findShownPage() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLeft() <= getScrollX() && child.getRight() > getScrollX()) {
                return child;
            }
        }
        return null;
    }

    private boolean hits(View page, MotionEvent ev) {
        Rect rect = new Rect();
        page.getHitRect(rect);
        rect.offset(-getScrollX(), 0);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }
}

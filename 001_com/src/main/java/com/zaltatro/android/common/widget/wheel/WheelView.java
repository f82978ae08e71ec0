package com.zaltatro.android.common.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the current item sits in the middle row, behind the centre drawable,
 * with the other visible rows above and below it. Dragging or flinging turns the wheel; when it
 * comes to rest it snaps to the nearest item and tells its scrolling listeners. A cyclic wheel
 * wraps from the last item to the first. The rows are the adapter's own views, made anew on each
 * draw so that they show the adapter's current styling.
 */
public class WheelView extends View {
    private NumericWheelAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private Drawable centerDrawable;
    private int itemHeight;
    /** How far the wheel is turned past currentItem, in pixels (positive: towards later items). */
    private int scrollingOffset;
    private boolean isScrollingPerformed;
    private int lastScrollY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = lastScrollY - y;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (!scroller.isFinished()) {
                post(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                post(scrollStep);
                return true;
            }
        });
    }

    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        invalidateWheel(true);
    }

    public NumericWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setCenterDrawable(Drawable centerDrawable) {
        this.centerDrawable = centerDrawable;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        scrollingOffset = 0;
        currentItem = index;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Redraws the rows; with clearCaches the row height is measured anew as well. */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            itemHeight = 0;
            requestLayout();
        }
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private TextView makeItem(int index) {
        TextView view = viewAdapter.getItem(index, getContext());
        int widthSpec = MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 0), getWidth() > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            itemHeight = Math.max(1, makeItem(currentItem).getMeasuredHeight());
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        if (getItemsCount() > 0) {
            width = makeItem(getItemsCount() - 1).getMeasuredWidth();
        }
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int rowHeight = getItemHeight();
        if (count == 0 || rowHeight == 0) {
            return;
        }
        int centerTop = (getHeight() - rowHeight) / 2;
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + rowHeight);
            centerDrawable.draw(canvas);
        }
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            TextView item = viewAdapter.getItem(index, getContext());
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), rowHeight);
            canvas.save();
            canvas.translate(0, centerTop + i * rowHeight - scrollingOffset);
            item.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && scroller.isFinished()) {
            justify();
        }
        return handled || super.onTouchEvent(event);
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Turns the wheel by delta pixels, moving the current item by each whole row passed. */
    private void doScroll(int delta) {
        int rowHeight = getItemHeight();
        int count = getItemsCount();
        if (rowHeight == 0 || count == 0) {
            return;
        }
        scrollingOffset += delta;
        int rows = scrollingOffset / rowHeight;
        int target = currentItem + rows;
        if (cyclic) {
            target = ((target % count) + count) % count;
        } else if (target < 0 || target >= count) {
            int clamped = Math.max(0, Math.min(count - 1, target));
            rows = clamped - currentItem;
            target = clamped;
            scrollingOffset = Math.max(-rowHeight / 2, Math.min(rowHeight / 2, scrollingOffset - rows * rowHeight)) + rows * rowHeight;
        }
        currentItem = target;
        scrollingOffset -= rows * rowHeight;
        invalidate();
    }

    /** Snaps to the nearest row and, if the wheel was turning, tells the listeners it stopped. */
    private void justify() {
        int rowHeight = getItemHeight();
        if (rowHeight > 0 && Math.abs(scrollingOffset) > rowHeight / 2) {
            doScroll(scrollingOffset > 0 ? rowHeight - scrollingOffset : -rowHeight - scrollingOffset);
        }
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}

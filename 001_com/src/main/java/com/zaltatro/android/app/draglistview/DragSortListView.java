package com.zaltatro.android.app.draglistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaltatro.viper.R;

/**
 * A ListView whose rows are reordered by dragging: a touch that lands on a row's visible drag
 * handle (R.id.drag_handle) while dragging is enabled lifts a picture of the row, which follows
 * the finger; near the top or bottom edge the list scrolls, and the release reports the move to
 * the drop listener. Positions are adapter positions, header views not counted.
 */
public class DragSortListView extends ListView {

    /** Told where a dragged row was released. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Told each time the dragged row moves over another position. */
    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * Speed of the scroll while a row is dragged near an edge, in pixels a millisecond; w is how
     * deep in the edge region the finger is (0 to 1), t the time the scroll has run.
     */
    public interface DragScrollProfile {
        float getSpeed(float w, long t);
    }

    /** Sees every touch of the list first; answering true takes the touch. */
    public interface DragTouchListener {
        boolean onTouch(View v, MotionEvent event);
    }

    /** Told when a drag starts (with its row's position) and when it stops. */
    public interface DragActionListener {
        void onStartDrag(int position);

        void onStopDrag();
    }

    /** The share of the height, at the top and at the bottom, in which a drag scrolls the list. */
    private static final float SCROLL_REGION = 0.2f;
    private static final long SCROLL_STEP_MS = 16;

    private DropListener dropListener;
    private DragListener dragListener;
    private DragScrollProfile dragScrollProfile;
    private DragTouchListener dragTouchListener;
    private DragActionListener dragActionListener;
    private ListAdapter inputAdapter;

    private boolean dragEnabled = true;
    private int dragTop;

    private boolean dragging;
    private int fromPosition;
    private int toPosition;
    private Bitmap floatBitmap;
    private int floatTop;
    private int touchOffsetInRow;
    private int lastY;
    private long scrollStart;
    private final Paint floatPaint = new Paint();

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                return;
            }
            float w = edgeDepth(lastY);
            if (w == 0f) {
                scrollStart = 0;
                return;
            }
            long now = System.currentTimeMillis();
            if (scrollStart == 0) {
                scrollStart = now;
            }
            float speed = dragScrollProfile != null
                    ? dragScrollProfile.getSpeed(Math.abs(w), now - scrollStart) : Math.abs(w);
            int dy = (int) Math.min(Integer.MAX_VALUE / 2, speed * SCROLL_STEP_MS);
            scrollListBy(w < 0 ? -dy : dy);
            moveTo(lastY);
            postDelayed(this, SCROLL_STEP_MS);
        }
    };

    public DragSortListView(Context context) {
        super(context);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        floatPaint.setAlpha(200);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDragScrollProfile(DragScrollProfile profile) {
        dragScrollProfile = profile;
    }

    public void setDragTouchListener(DragTouchListener listener) {
        dragTouchListener = listener;
    }

    public void setDragActionListener(DragActionListener listener) {
        dragActionListener = listener;
    }

    /** A disabled list ends the drag under way, without a drop. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    /** The lifted row goes no higher than this many pixels from the top of the list. */
    public void setDragTop(int top) {
        dragTop = top;
    }

    public boolean isDragging() {
        return dragging;
    }

    /** The adapter given to setAdapter (the list wraps it when it has headers or footers). */
    public ListAdapter getInputAdapter() {
        return inputAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        inputAdapter = adapter;
        super.setAdapter(adapter);
    }

    /** Ends the drag under way without reporting a drop. */
    public void cancelDrag() {
        if (dragging) {
            stopDrag(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragTouchListener != null && dragTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && getAdapter() != null
                && startDragAt((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                lastY = (int) ev.getY();
                moveTo(lastY);
                if (edgeDepth(lastY) != 0f) {
                    removeCallbacks(scrollRunnable);
                    post(scrollRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
            default:
                break;
        }
        return true;
    }

    /** Lifts the row under (x, y) when the touch is on its visible drag handle. */
    private boolean startDragAt(int x, int y) {
        int listPosition = pointToPosition(x, y);
        int position = listPosition - getHeaderViewsCount();
        if (listPosition == INVALID_POSITION || position < 0 || position >= itemCount()) {
            return false;
        }
        View row = getChildAt(listPosition - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.drag_handle);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        offsetDescendantRectToMyCoords((View) handle.getParent(), hit);
        if (!hit.contains(x, y) || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        touchOffsetInRow = y - row.getTop();
        fromPosition = position;
        toPosition = position;
        dragging = true;
        lastY = y;
        scrollStart = 0;
        moveTo(y);
        if (dragActionListener != null) {
            dragActionListener.onStartDrag(position);
        }
        return true;
    }

    private void moveTo(int y) {
        int maxTop = Math.max(dragTop, getHeight() - (floatBitmap == null ? 0 : floatBitmap.getHeight()));
        floatTop = Math.min(maxTop, Math.max(dragTop, y - touchOffsetInRow));
        int over = positionAt(floatTop + (floatBitmap == null ? 0 : floatBitmap.getHeight() / 2));
        if (over != toPosition) {
            toPosition = over;
            if (dragListener != null) {
                dragListener.drag(fromPosition, toPosition);
            }
        }
        invalidate();
    }

    /** The adapter position of the row at height y, held within the adapter's rows. */
    private int positionAt(int y) {
        int count = itemCount();
        if (count == 0) {
            return 0;
        }
        int listPosition = pointToPosition(getWidth() / 2, y);
        if (listPosition == INVALID_POSITION) {
            View first = getChildAt(0);
            boolean above = first != null && y < first.getTop();
            listPosition = above ? getFirstVisiblePosition() : getLastVisiblePosition();
        }
        int position = listPosition - getHeaderViewsCount();
        return Math.max(0, Math.min(count - 1, position));
    }

    /** How deep y lies in the top (negative) or bottom (positive) scroll region, else 0. */
    private float edgeDepth(int y) {
        float region = getHeight() * SCROLL_REGION;
        if (region <= 0f) {
            return 0f;
        }
        if (y < dragTop + region) {
            return -Math.min(1f, (dragTop + region - y) / region);
        }
        if (y > getHeight() - region) {
            return Math.min(1f, (y - (getHeight() - region)) / region);
        }
        return 0f;
    }

    private int itemCount() {
        return inputAdapter == null ? 0 : inputAdapter.getCount();
    }

    private void stopDrag(boolean drop) {
        dragging = false;
        removeCallbacks(scrollRunnable);
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(fromPosition, toPosition);
        }
        if (dragActionListener != null) {
            dragActionListener.onStopDrag();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatBitmap != null) {
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }
}

package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header row of the current section pinned at the top while the list
 * scrolls. Sections are rows whose view type the adapter reports as pinned through
 * {@link PinnedSectionListAdapter}; with any other adapter the list behaves as a plain ListView.
 * Below a pinned header a short shadow is drawn unless it is turned off with
 * {@link #setShadowVisible(boolean)}. A tap on the pinned header clicks that header's row; a drag
 * that starts on it scrolls the list.
 */
public class PinnedSectionListView extends ListView {

    /** Adapter side: which view types are section headers. */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private static final int SHADOW_HEIGHT_DP = 4;

    private OnScrollListener delegateScrollListener;
    private View pinnedView;
    private int pinnedPosition = -1;
    /** How far the next header pushes the pinned one up, 0 or negative. */
    private int pinnedTranslateY;
    private boolean shadowVisible = true;
    private GradientDrawable shadowDrawable;
    private int shadowHeight;
    private boolean touchOnPinned;
    private float touchDownY;
    private int touchSlop;

    private final OnScrollListener pinScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(firstVisibleItem, visibleItemCount);
        }
    };

    public PinnedSectionListView(Context context) {
        super(context);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnScrollListener(pinScrollListener);
        shadowHeight = (int) (SHADOW_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
        shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {0x33000000, 0x00000000});
    }

    /** The listener still gets every scroll callback; pinning is handled alongside it. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        delegateScrollListener = listener;
    }

    public void setShadowVisible(boolean visible) {
        if (shadowVisible != visible) {
            shadowVisible = visible;
            invalidate();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        clearPinnedView();
        super.setAdapter(adapter);
    }

    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    private boolean isPinnedAt(PinnedSectionListAdapter adapter, int position) {
        int adapterPosition = position - getHeaderViewsCount();
        if (adapterPosition < 0 || adapterPosition >= adapter.getCount()) {
            return false;
        }
        return adapter.isItemViewTypePinned(adapter.getItemViewType(adapterPosition));
    }

    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        PinnedSectionListAdapter adapter = getPinnedAdapter();
        if (adapter == null || visibleItemCount == 0) {
            clearPinnedView();
            return;
        }
        // The section of the first visible row: the nearest pinned row at or above it.
        int sectionPosition = -1;
        for (int p = firstVisibleItem; p >= getHeaderViewsCount(); p--) {
            if (isPinnedAt(adapter, p)) {
                sectionPosition = p;
                break;
            }
        }
        if (sectionPosition < 0) {
            clearPinnedView();
            return;
        }
        // A header row that is itself first and fully in place needs no pinned copy.
        View firstChild = getChildAt(0);
        if (sectionPosition == firstVisibleItem && firstChild != null && firstChild.getTop() >= getPaddingTop()) {
            clearPinnedView();
            return;
        }
        if (sectionPosition != pinnedPosition || pinnedView == null) {
            createPinnedView(adapter, sectionPosition);
        }
        if (pinnedView == null) {
            return;
        }
        // The next header pushes the pinned one up as it reaches it.
        pinnedTranslateY = 0;
        int last = firstVisibleItem + visibleItemCount;
        for (int p = firstVisibleItem + 1; p < last; p++) {
            if (isPinnedAt(adapter, p)) {
                View next = getChildAt(p - firstVisibleItem);
                if (next != null) {
                    int bottom = getPaddingTop() + pinnedView.getHeight();
                    if (next.getTop() < bottom) {
                        pinnedTranslateY = next.getTop() - bottom;
                    }
                }
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(PinnedSectionListAdapter adapter, int position) {
        View view = adapter.getView(position - getHeaderViewsCount(), null, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec;
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
    }

    private void clearPinnedView() {
        if (pinnedView != null) {
            pinnedView = null;
            pinnedPosition = -1;
            pinnedTranslateY = 0;
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView == null) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + pinnedTranslateY;
        canvas.save();
        canvas.clipRect(left, getPaddingTop(), left + pinnedView.getWidth(),
                getPaddingTop() + pinnedView.getHeight() + (shadowVisible ? shadowHeight : 0));
        canvas.translate(left, top);
        drawChild(canvas, pinnedView, getDrawingTime());
        if (shadowVisible) {
            shadowDrawable.setBounds(0, pinnedView.getHeight(), pinnedView.getWidth(),
                    pinnedView.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pinnedView != null) {
            float x = ev.getX();
            float y = ev.getY();
            int top = getPaddingTop() + pinnedTranslateY;
            boolean inside = x >= getPaddingLeft() && x <= getPaddingLeft() + pinnedView.getWidth()
                    && y >= top && y <= top + pinnedView.getHeight();
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                touchOnPinned = inside;
                touchDownY = y;
            }
            if (touchOnPinned) {
                if (action == MotionEvent.ACTION_MOVE && Math.abs(y - touchDownY) > touchSlop) {
                    // A drag that starts on the header scrolls the list: it gets the gesture from
                    // a fresh down event at the current point.
                    touchOnPinned = false;
                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    super.dispatchTouchEvent(down);
                    down.recycle();
                    return super.dispatchTouchEvent(ev);
                }
                if (action == MotionEvent.ACTION_UP) {
                    touchOnPinned = false;
                    if (inside) {
                        performItemClick(pinnedView, pinnedPosition, getItemIdAtPosition(pinnedPosition));
                    }
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    touchOnPinned = false;
                }
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

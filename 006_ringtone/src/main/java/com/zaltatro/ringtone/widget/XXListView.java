/*
 * List view that loads more data as the user scrolls to the end, showing a loading footer while a
 * page is fetched, and that can draw a header view over its first rows. onScroll checks whether
 * the last item is in view and asks the OnPageLoadListener whether more data exists.
 * onScrollStateChanged then increments pageIndex and requests the next page when the state is idle
 * or fling and no load is in progress. Callers mark a load with setProggressBarVisible(true) and
 * clear it with false. The header is measured, placed at the top-left and drawn after the rows;
 * while it is visible, press and release events inside its bounds skip normal list handling.
 */
package com.zaltatro.ringtone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.moduleringtone.R;

public class XXListView extends KgListView implements AbsListView.OnScrollListener {
    /**
     * Starts at 1 and is incremented before each page request, so the first request asks for page
     * 2.
     */
    public int pageIndex;
    /**
     * Set in onScroll and read in onScrollStateChanged; it is true only while the last item is in
     * view and the listener reports more data.
     */
    private Boolean canLoadMore;
    private LinearLayout footerView;
    private LayoutInflater inflater;
    private OnPageLoadListener pageLoadListener;
    private int pageSize;
    private TextView progressInfo;
    private String loadMessage;
    private AbsListView.OnScrollListener scrollStateListener;
    private InputMethodManager inputMethodManager;
    /**
     * Blocks new page requests while true; only setProggressBarVisible(Boolean) sets it.
     */
    private boolean isLoading;
    private boolean headerViewVisible;
    /**
     * Position of the last ACTION_DOWN while the header is visible, used to measure how far the
     * finger moved before ACTION_UP.
     */
    private float downX, downY;
    private boolean interceptTouch;
    private ViewGroup headerView;
    /**
     * Header size from the last measure pass; touch tests treat the header as the rectangle from
     * (0,0) to this size.
     */
    private int headerWidth, headerHeight;
    private HeadViewScrollListener scrollListener;

    public XXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        canLoadMore = false;
        pageIndex = 1;
        pageSize = 20;
        loadMessage = "正在努力加载数据";
        isLoading = false;
        interceptTouch = false;
        scrollListener = null;
        initView(context);
    }

    private void initView(Context context) {
        setFadingEdgeLength(0);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setCacheColorHint(Color.TRANSPARENT);
        inflater = LayoutInflater.from(context);
        // The footer is inflated once and reused; setAdapter attaches it.
        footerView = (LinearLayout) inflater.inflate(R.layout.loading_layout2,
                null);
        progressInfo = (TextView) footerView.findViewById(R.id.progress_info);
        // The list is its own scroll listener; other scroll callbacks go through setonScrollState,
        // since replacing this listener would stop paging.
        setOnScrollListener(this);
    }

    public void setPageSize(int value) {
        pageSize = value;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setLoadMessage(String value) {
        loadMessage = value;
        if (progressInfo != null) {
            progressInfo.setText(loadMessage);
        }
    }

    public void setPageIndex(int value) {
        pageIndex = value;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setAdapter(ListAdapter adapter) {
        // The footer is added before super.setAdapter; on older platform versions ListView only
        // accepts footers added before the adapter is set.
        setOnScrollListener(this);
        addLoadingFooter();
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The outside listener is told first, whatever the paging state.
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(view, scrollState);
        }
        // Example: with pageIndex 3 and the default page size, entering idle or fling with the
        // last row in view and more data available makes pageIndex 4 and calls onPageLoad(20, 4).
        if (canLoadMore && isIdleScroll(scrollState)
                && pageLoadListener != null && !isLoading) {
            pageIndex++;
            pageLoadListener.onPageLoad(pageSize, pageIndex);
        }
    }

    public void setonScrollState(AbsListView.OnScrollListener state) {
        scrollStateListener = state;
    }

    private boolean isIdleScroll(int scrollState) {
        // 0 is SCROLL_STATE_IDLE and 2 is SCROLL_STATE_FLING; touch scrolling (1) never triggers a
        // load.
        return scrollState == 0 || scrollState == 2;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Reset on every scroll, so a stale true cannot trigger a load after the end has scrolled
        // out of view.
        canLoadMore = false;
        if (pageLoadListener != null) {
            // The header position is only reported while a page load listener is set.
            if (scrollListener != null) {
                scrollListener.onHeadViewScroll(getHeadViewScrollX(), getHeadViewScrollY());
            }
            // True when the visible range reaches the total, which counts the footer; an empty
            // list with a total of 0 also passes.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                canLoadMore = pageLoadListener.hasMoreData();
                if (!pageLoadListener.hasMoreData()
                        && firstVisibleItem + visibleItemCount > 0) {
                }
            }
        }
    }

    @Override
    public void setSelection(int select) {
        super.setSelection(select);
    }

    public void setProggressBarVisible(Boolean visible) {
        try {
            // Loading state follows footer visibility, so showing the footer blocks further page
            // requests until it is hidden again.
            isLoading = visible;
            if (footerView != null) {
                int footviewstate = visible ? View.VISIBLE : View.GONE;
                if (visible) {
                    // Jumps to the end so the footer is on screen. With no adapter this throws,
                    // and the catch below swallows it before the footer changes; isLoading is
                    // already set by then.
                    setSelection(getAdapter().getCount());
                }

                footerView.setVisibility(footviewstate);
            }
        } catch (Exception localException) {
        } catch (Error localError) {
        }
    }

    /**
     * Turns the footer into a plain message. Here 0 and 8 are View.VISIBLE and View.GONE, so the
     * text shows and the scanning image stops and hides. isLoading is left unchanged.
     */
    public void setProggressBarVisible(String loadmessage) {
        try {
            if (footerView != null) {
                footerView.setVisibility(0);
                progressInfo.setText(loadmessage);
                progressInfo.setVisibility(0);
                View imgScanning = footerView
                        .findViewById(R.id.scanning_img);
                imgScanning.clearAnimation();
                imgScanning.setVisibility(8);
            }
        } catch (Exception localException) {
        } catch (Error localError) {
        }
    }

    private void addLoadingFooter() {
        // Added only when the list has no footer at all, so repeated setAdapter calls do not stack
        // footers; the footer starts hidden.
        if (getFooterViewsCount() == 0) {
            footerView.setVisibility(View.GONE);
            addFooterView(footerView);
        }
    }

    public void setOnPageLoadListener(OnPageLoadListener listener) {
        pageLoadListener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // Any drag hides the soft keyboard while an input method is active.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    getApplicationWindowToken(), 0);
        }
        if (headerViewVisible)
            switch (ev.getAction()) {
                // 0 is ACTION_DOWN: a press inside the header is consumed here and never reaches
                // the list.
                case 0:
                    downX = ev.getX();
                    downY = ev.getY();
                    if ((downX <= (float) headerWidth)
                            && (downY <= (float) headerHeight))
                        return true;
                    break;
                // 1 is ACTION_UP: a release inside the header that moved less than one header size
                // counts as a header tap and returns false without list handling. For example,
                // with a 300x100 header, pressing at (50,40) and releasing at (60,45) moves 10 and
                // 5, which counts as a tap.
                case 1:
                    float moveX = ev.getX();
                    float moveY = ev.getY();
                    float diff_x = Math.abs(moveX - downX);
                    float diff_y = Math.abs(moveY - downY);
                    if ((moveX <= (float) headerWidth)
                            && (moveY <= (float) headerHeight)
                            && (diff_x <= (float) headerWidth)
                            && (diff_y <= (float) headerHeight)) {
                        if (headerView != null)
                            handleHeaderClick(ev);
                        return flag;
                    }
                    break;
            }


        flag = super.onTouchEvent(ev);

        return flag;
    }

    private void handleHeaderClick(MotionEvent event) {

    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The header is drawn after the list's rows, so it appears on top of the first ones.
        if (headerView != null && headerViewVisible)
            drawChild(canvas, headerView, getDrawingTime());
    }

    /**
     * headView must be non-null. Fading edges are turned off and a layout pass is requested so
     * that onMeasure and onLayout size and place the header.
     */
    public void setHeaderView(ViewGroup headView) {
        headerView = headView;
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int i = 0;
        do {
            if (i >= headerView.getChildCount())
                break;
            i++;
        } while (true);
        if (headerView != null)
            setFadingEdgeLength(0);
        requestLayout();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // Measures the header with the list's own specs and keeps its size for layout and
            // touch tests.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
            int j = 0;
            while (j < headerView.getChildCount()) {
                measureChild(headerView.getChildAt(j), widthMeasureSpec,
                        heightMeasureSpec);
                j++;
            }
        }
    }

    public void setHeaderViewVisible(boolean headerViewVisible) {
        this.headerViewVisible = headerViewVisible;
    }

    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null && getAdapter() != null) {
            // Placed only once there is an adapter, always at the list's top-left corner.
            headerView.layout(0, 0, headerWidth, headerHeight);
        }
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the flag is set the list never intercepts, so child views get the whole gesture.
        if (interceptTouch)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

    public void setInterceptTouchEventFlag(boolean flag) {
        interceptTouch = flag;
    }

    protected int getHeadViewScrollX() {
        // The header's right edge, never below 0; 0 when there is no header.
        return headerView == null ? 0 : Math.max(0, headerView.getRight());
    }

    protected int getHeadViewScrollY() {
        return this.getHeadViewScrollTest();
    }

    protected int getHeadViewScrollTest() {
        // The header's bottom edge, or 0 once the first row has scrolled away, so listeners see 0
        // whenever the list is past its top.
        int result = headerView == null ? 0 : Math.max(0,
                headerView.getBottom());
        if (this.getFirstVisiblePosition() > 0) {
            result = 0;
        }

        return result;
    }

    public HeadViewScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(HeadViewScrollListener listener) {
        scrollListener = listener;
    }

    /** Told where the header view is scrolled to, on every scroll while paging is on. */
    public interface HeadViewScrollListener {
        void onHeadViewScroll(int scrollX, int scrollY);
    }

    /**
     * Paging callback: hasMoreData is asked on each scroll that reaches the end, and onPageLoad
     * gets the page size and the already incremented page index.
     */
    public interface OnPageLoadListener {
        void onPageLoad(int pageSize, int pageIndex);

        boolean hasMoreData();
    }
}

/*
 * A ScrollView that stretches a header child while the user pulls down at the top, then animates
 * it back when the finger lifts. On its first measure it finds the header view and applies the
 * background height and default height to it. Touch handling uses three stages: intercept records
 * the down position and the header height, dispatch resizes the header during moves at scroll
 * position zero, and the up event hands the final height to a handler that shrinks it step by
 * step. Releasing an expanded header also notifies the rollback listener.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 可抽屉效果ScrollView
 */

public class SingerPullScrollView extends ScrollView {

    /**
     * Found lazily in onMeasure; setmSlideHeaderViewId changes the id to look for only if called
     * before the first measure.
     */
    private SingerSlideHeaderView headerView;
    private int headerViewId = R.id.layout_scroll_header_view;

    /**
     * Read from the first attribute of the KGPullScrollView styleable, in pixels, and given to the
     * header only on the first measure.
     */
    private int defaultSlideHeaderViewHeight;

    /**
     * Passed wherever the header setters or the rollback listener take a view argument.
     */
    private static final View nullView = null;

    /** 保存ACTION_DOWN事件 **/
    private float downY = 0;
    /**
     * Y of the previous move event; each move compares against it to decide whether the finger
     * goes up or down.
     */
    private float lastY = 0;
    private int lastChildTop = 0;

    /**
     * Header height when the finger went down; every drag height is this value plus half the
     * finger travel.
     */
    private int headerHeightAtDown = 0;

    /** 储存ACTION_DOWN事件是否已经用dispatchTouchEvent分发过 **/
    private boolean touchReplayed = false;

    /**
     * Becomes true once the header grows past its default height and false once it drops below it;
     * frozen while refreshing.
     */
    private boolean headerExpanded = false;

    /** 是否正在刷新 **/
    private boolean isRefreshing = false;

    private RollBackListener rollBackListener = null;

    private Context context;

    /**
     * Defaults to the screen height and is handed to the header only on the first measure, so the
     * setter must run before that.
     */
    private int slideHeaderBgHeight ;

    public interface RollBackListener {
        public void onRollBack(SingerPullScrollView scrollView, View rollBackView);
    }

    public SingerPullScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        slideHeaderBgHeight = DisplayUtils.getScreenSize(getContext())[1];
        TypedArray attr = context.obtainStyledAttributes(attributeSet,
                R.styleable.KGPullScrollView);
        // The attribute at index 0 is read with a fallback of 0, and the TypedArray is recycled
        // right after.
        defaultSlideHeaderViewHeight = attr.getDimensionPixelSize(0, 0);
        attr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 第一次加载时初始化header
        if (headerView == null) {
            // If no view has the id, the header must be the first child of the first child of this
            // view's only child, and each cast along that path must hold.
            View view = findViewById(headerViewId);
            if (null != view) {
                headerView = (SingerSlideHeaderView) view;
                headerView.setSlideHeaderBackgroundHeight(slideHeaderBgHeight);
            } else {
                view = ((ViewGroup) getChildAt(0)).getChildAt(0);
                headerView = (SingerSlideHeaderView) ((ViewGroup) view).getChildAt(0);
                headerView.setSlideHeaderBackgroundHeight(slideHeaderBgHeight);
            }
            setDefaultSlideHeaderViewHeight(defaultSlideHeaderViewHeight);
            resetHeaderHeight();
        }
    }

    public void setOnRollBackListener(RollBackListener l) {
        rollBackListener = l;
    }

    /**
     * 监听点击事件的down事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A new touch removes pending animation steps, so the finger takes over from any
            // running collapse.
            slideHandler.removeMessages(0);
            slideHandler.removeMessages(1);
            // 保存ACTION_DOWN时手指Y坐标
            downY = lastY = ev.getY();
            headerHeightAtDown = this.headerView.getSlideHeaderViewHeight();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 设置头部抽屉HeaderView布局文件的id
     */
    public void setmSlideHeaderViewId(int headerViewId) {
        this.headerViewId = headerViewId;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On release, a refreshing header or an expanded one returns to its default height (what
        // 0). An unexpanded header at the top collapses towards 0 (what 1). For example, a header
        // at 300 on down and a 200 px pull give a start height of 400.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!isRefreshing) {
                    if (headerExpanded) {
                        // Sets isRefreshing, so every later release takes the what-0 path.
                        beginRollBack();
                        int messageDuration = (int) (ev.getY() - downY) / 2;
                        slideHandler.sendMessage(slideHandler.obtainMessage(0,
                                messageDuration + headerHeightAtDown, 0));
                    } else if (getChildAt(0).getTop() == 0) {
                        int messageDuration = (int) (ev.getY() - downY) / 2;

                        slideHandler.sendMessage(slideHandler.obtainMessage(1, messageDuration
                                + headerHeightAtDown, 0));
                    }
                } else {
                    int messageDuration = (int) (ev.getY() - downY) / 2;
                    slideHandler.sendMessage(slideHandler.obtainMessage(0, messageDuration
                            + headerHeightAtDown, 0));
                }
                // Lets the next gesture replay a down event again.
                touchReplayed = false;
                break;
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Recorded on every move, but nothing in this class reads it.
                lastChildTop = getChildAt(0).getTop();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private final Handler slideHandler = new Handler() {

        // Each step sets the height and then posts the next one, reduced by a third of the
        // distance to the target, or by 1 when that third rounds to 0. With target 300 and start
        // 400, the steps are 400, 367, 345, 330 and so on down to 300; the posted 299 is below the
        // target and stops the chain.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int bottomY = 0;
            switch (msg.what) {
                case 0:
                    bottomY = headerView.getDefaultSlideHeaderViewHeight();
                    break;
                case 1:
                    bottomY = 0;
                    break;
                default:
                    break;
            }
            if (msg.arg1 >= bottomY) {
                setHeaderHeight(msg.arg1);
                int interval = (msg.arg1 - bottomY) / 3;
                if (interval == 0) {
                    slideHandler.sendMessage(slideHandler.obtainMessage(msg.what, msg.arg1 - 1, 0));
                } else {
                    slideHandler.sendMessage(slideHandler.obtainMessage(msg.what, msg.arg1
                            - interval, 0));
                }
            }
        };
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // The header only follows the finger while the content sits at scroll position zero.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && getScrollY() == 0) {
            float direction = ev.getY() - lastY;
            int messageDuration = (int) (ev.getY() - downY) / 2;
            int headerViewHeightTemp = messageDuration + headerHeightAtDown;
            // Clamped at zero: a header of 300 at down and an 800 px upward push give -100, which
            // becomes 0.
            headerViewHeightTemp = headerViewHeightTemp < 0 ? 0 : headerViewHeightTemp;

            // Moves within touch slop of the down point change nothing but lastY.
            if (Math.abs(downY - ev.getY()) > ViewConfiguration.get(getContext())
                    .getScaledTouchSlop()) {
                if (direction > 0) {
                    if (getChildAt(0).getTop() == 0) {
                        setHeaderHeight(headerViewHeightTemp);
                        // While pulling down, the event becomes a cancel so the ScrollView does
                        // not scroll while the header grows.
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        touchReplayed = false;
                    }
                } else if (direction < 0) {
                    if (getChildAt(0).getTop() == 0) {
                        setHeaderHeight(headerViewHeightTemp);
                        if (getChildAt(1) != null && getChildAt(1).getTop() <= 1
                                && !touchReplayed) {
                            // When pushing back up, the event is replayed as a down once per
                            // gesture so the ScrollView starts a fresh scroll from here.
                            ev.setAction(MotionEvent.ACTION_DOWN);
                            touchReplayed = true;
                        }
                    }

                }

            }
            lastY = ev.getY();
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // Any exception thrown during dispatch is caught, and the event is reported as not
            // handled.
            return false;
        }
    }

    /**
     * 将SlideHeaderView设置为初始高度
     */
    private void resetHeaderHeight() {
        // With a default of zero or less, the measured height becomes the stored default before
        // the header is set to it.
        if (null != headerView) {
            int initialHeight = headerView.getDefaultSlideHeaderViewHeight();
            if (initialHeight <= 0) {
                initialHeight = headerView.getMeasuredHeight();
                headerView.setDefaultSlideHeaderViewHeight(initialHeight, headerView);
            }
            setHeaderHeight(initialHeight);
        }
    }

    /**
     * 设置SlideHeaderView的高度
     */
    private void setHeaderHeight(int height) {
        // Equal to the default height, the expanded flag keeps its current value.
        headerView.setSlideHeaderViewHeight(height, nullView);
        // 已经是正在刷新状态就不再判断
        if (!isRefreshing) {
            if (height > headerView.getDefaultSlideHeaderViewHeight() && !headerExpanded) {
                headerExpanded = true;
            } else if (height < headerView.getDefaultSlideHeaderViewHeight() && headerExpanded) {
                headerExpanded = false;
            }
        }
    }

    /**
     * Once isRefreshing is set, setHeaderHeight stops changing headerExpanded; nothing in this
     * class clears it.
     */
    private void beginRollBack() {
        isRefreshing = true;
        if (rollBackListener != null) {
            rollBackListener.onRollBack(this, nullView);
        }
    }

    // 设置SlideHeaderView的默认高度。
    private void setDefaultSlideHeaderViewHeight(int height) {
        headerView.setDefaultSlideHeaderViewHeight(height, nullView);
    }

    /**
     * headerView is only assigned in onMeasure, so both background setters need the view to have
     * been measured first.
     */
    public void setSlideHeaderBackground(Bitmap bitmap) {
        headerView.setSlideHeaderBackground(bitmap);
    }
    
    public void setSlideHeaderBgHeight(int slideHeaderBgHeight){
        this.slideHeaderBgHeight = slideHeaderBgHeight;
    }

    public void setSlideHeaderBackground(int resId) {
        headerView.setSlideHeaderBackground(resId);
    }

    public int getmDefaultSlideHeaderViewHeight() {
        return defaultSlideHeaderViewHeight;
    }

    /**
     * Takes effect only if set before the first measure, the only place this value is read.
     */
    public void setmDefaultSlideHeaderViewHeight(int defaultSlideHeaderViewHeight) {
        this.defaultSlideHeaderViewHeight = defaultSlideHeaderViewHeight;
    }

}

/*
 * Reads two boolean extras from the launching Intent in onCreate, then sets up the SwipeBackLayout
 * inherited from SwipeBackActivity: edge tracking, swipe anywhere on the page, and whether the
 * gesture is on at all. When swiping is allowed, it plays the swipe open/exit animations on create
 * and on finish, and routes the title bar back button through an animated scroll-to-finish.
 * Callers can exempt views or screen rectangles from the gesture, and those exemptions are cleared
 * in onDestroy. The layout field is assigned only in onCreate, so the ignore methods must not be
 * called before it runs.
 */
package com.zaltatro.android.app.swipeback;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * 支持滑动回退的Activity，可通过Intent参数控制是否允许滑动
 */
public class KGSwipeBackActivity extends SwipeBackActivity {

    public static final String ACTIVITY_CAN_SWIPE = "canSwipe";
    public static final String ACTIVITY_CAN_MODIFY_TITLE = "canModifyTitle";

    /**
     * 是否可以滑动回退
     */
    protected boolean canSwipe;
    /**
     * 是否可以修改标题
     */
    protected boolean canModifyTitle;

    protected SwipeBackLayout swipeBackLayout;

    private TitleBarDelegate.BackListener backClickListener = new TitleBarDelegate.BackListener() {

        @Override
        public void onBackClick(View view) {
            // The page is animated off screen, and that animation finishes the activity; the
            // keyboard is hidden in the same click.
            scrollToFinishActivity();
            DisplayUtils.hideSoftInput(KGSwipeBackActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra leaves swiping on by default, while title modification defaults to off.
        canSwipe = getIntent().getBooleanExtra(ACTIVITY_CAN_SWIPE, true);
        canModifyTitle = getIntent().getBooleanExtra(ACTIVITY_CAN_MODIFY_TITLE,
                false);
        if (canSwipe) {
            overridePendingTransition(
                    ResourceIds.Anim.comm_activity_open_swipe,
                    ResourceIds.Anim.comm_activity_exit_swipe);
        }
        // This needs the helper that SwipeBackActivity.onCreate creates, and the super.onCreate
        // call above guarantees it exists.
        swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout
                .setEdgeTrackingEnabled(1); // 设置可以处理滑动回退事件的边缘
        swipeBackLayout.setAllAreaCanScroll(true);
        // The layout is configured even when swiping is off, so a later setSwipeBackEnable(true)
        // works with these settings.
        swipeBackLayout.setEnableGesture(canSwipe);
    }

    @Override
    protected void setupTitleBar() {
        // Without swiping, the title delegate keeps its default back image and back listener.
        if (canSwipe) {
            getTitleDelegate().setBackImageRes(
                    ResourceIds.DrawableRes2.comm_titlebar_back_selector);
            getTitleDelegate().setBackListener(backClickListener);
        }
    }

    public void addIgnoredView(View view) {
        swipeBackLayout.addIgnoredView(view);
    }

    public void removeIgnoredView(View view) {
        swipeBackLayout.removeIgnoredView(view);
    }

    public void addIgnoreRect(Rect rect) {
        swipeBackLayout.addIgnoreRect(rect);
    }

    public void removeIgnoreRect(Rect rect) {
        swipeBackLayout.removeIgnoreRect(rect);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        swipeBackLayout.clearIgnoredViews();
        swipeBackLayout.clearIgnoreRects();
    }

    @Override
    public void finish() {
        // The transition is overridden right after super.finish so it replaces the default exit
        // animation.
        super.finish();
        if (canSwipe) {
            DisplayUtils.hideSoftInput(this);
            overridePendingTransition(
                    ResourceIds.Anim.comm_activity_open_swipe,
                    ResourceIds.Anim.comm_activity_exit_swipe);
        }
    }

}

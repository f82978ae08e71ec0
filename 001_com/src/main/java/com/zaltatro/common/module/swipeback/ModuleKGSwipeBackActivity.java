/*
 * Activity base that reads a canSwipe intent extra, default true, and uses it to switch three
 * things together: the swipe-back gesture, the swipe open and close animations, and the title bar
 * back button. When swiping is on, the back button calls the swipe layout's scrollToFinishActivity
 * instead of finishing at once.
 */
package com.zaltatro.common.module.swipeback;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.module.deletate.TitleBarDelegate;
import com.zaltatro.common.swipeback.SwipeBackLayout;

public class ModuleKGSwipeBackActivity extends ModuleSwipeBackActivity {
    public static final String ACTIVITY_CAN_SWIPE = "canSwipe";
    public static final String TAG = "ModuleKGSwipeBackActivity";
    protected boolean canSwipe;
    private TitleBarDelegate.OnBackClickListener backClickListener = new TitleBarDelegate.OnBackClickListener() {
        @Override
        public void onBackClick(View v) {
            ModuleKGSwipeBackActivity.this.scrollToFinishActivity();
        }
    };
    protected SwipeBackLayout swipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means true, so an activity turns swiping off only by putting false in
        // the intent.
        this.canSwipe = getIntent().getBooleanExtra(ACTIVITY_CAN_SWIPE, true);
        if (this.canSwipe) {
            overridePendingTransition(ResourceIds.anim.comm_activity_open_swipe, ResourceIds.anim.comm_activity_exit_swipe);
        }
        this.swipeBackLayout = getSwipeBackLayout();
        this.swipeBackLayout.setEdgeTrackingEnabled(1);
        // The swipe layout is always set up, but its gesture is enabled only when canSwipe is
        // true. setSwipeBackEnable can change that later.
        this.swipeBackLayout.setAllAreaCanScroll(true);
        this.swipeBackLayout.setEnableGesture(this.canSwipe);
    }

    @Override
    protected void initTitleBar() {
        // The back icon and listener are replaced only when swiping is on; otherwise the title
        // delegate keeps its existing back behaviour.
        if (this.canSwipe) {
            getTitleDelegate().setBackIcon(ResourceIds.drawable.comm_titlebar_back_selector);
            getTitleDelegate().setBackListener(this.backClickListener);
        }
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition right after finish sets the animation used for this
        // close.
        super.finish();
        if (this.canSwipe) {
            overridePendingTransition(ResourceIds.anim.comm_activity_open_swipe, ResourceIds.anim.comm_activity_exit_swipe);
        }
    }
}

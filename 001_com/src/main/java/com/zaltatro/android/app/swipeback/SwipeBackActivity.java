/*
 * Creates a SwipeBackHelper in onCreate and calls it again in onPostCreate, then exposes its
 * SwipeBackLayout so subclasses can toggle the gesture or animate a finish. View lookups fall back
 * to the helper when the activity's own hierarchy has no match.
 */
package com.zaltatro.android.app.swipeback;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.swipeback.SwipeBackHelper;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.swipeback.SwipeBackUtils;

/**
 * 支持滑动回退的Activity基类，findViewById找不到时交由SwipeBackHelper查找
 */
public class SwipeBackActivity extends DelegateActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipeBackHelper = new SwipeBackHelper(this);
        swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        swipeBackHelper.onPostCreate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View v = super.findViewById(id);
        // Before onCreate assigns the helper, a miss simply returns null instead of asking the
        // helper.
        if (v == null && swipeBackHelper != null) {
            return (T) swipeBackHelper.findViewById(id);
        }
        return (T) v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        // This goes through getSwipeBackLayout, so it works only after onCreate has created the
        // helper.
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        // The activity is converted to translucent before the layout starts its scroll-to-finish.
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}

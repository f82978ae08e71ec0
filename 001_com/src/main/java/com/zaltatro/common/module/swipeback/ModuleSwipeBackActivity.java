/*
 * Activity base that attaches a SwipeBackHelper. The helper is created after the superclass
 * onCreate, told onActivityCreate at once, and told onPostCreate later. It then provides the
 * SwipeBackLayout that the other methods use to toggle the gesture or scroll the activity away.
 */
package com.zaltatro.common.module.swipeback;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.common.module.deletate.ModuleDelegateActivity;
import com.zaltatro.common.swipeback.SwipeBackHelper;
import com.zaltatro.common.swipeback.SwipeBackLayout;

public class ModuleSwipeBackActivity extends ModuleDelegateActivity {
    public static final String TAG = "ModuleSwipeBackActivity";
    private SwipeBackHelper swipeBackHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.swipeBackHelper = new SwipeBackHelper(this);
        this.swipeBackHelper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.swipeBackHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Asks the helper only when the normal lookup finds nothing. The null check covers calls
        // made before onCreate has created the helper.
        if (v != null || this.swipeBackHelper == null) {
            return v;
        }
        return this.swipeBackHelper.findViewById(id);
    }

    /**
     * Valid only after onCreate. Before that swipeBackHelper is null and this throws
     * NullPointerException, and so do setSwipeBackEnable and scrollToFinishActivity, which call
     * it.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return this.swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinishActivity();
    }
}

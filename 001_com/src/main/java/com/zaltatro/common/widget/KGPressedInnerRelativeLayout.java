/*
 * Behaves like the LinearLayout variant, built on RelativeLayout. On each drawable state change,
 * the layout's pressed state is pushed down to every ImageButton and TextView beneath it, walking
 * nested ViewGroups. While the flag is set, touches are intercepted so that the layout itself
 * handles them.
 */
package com.zaltatro.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 状态变化时把自己的按下状态传递给子ImageButton和TextView
 */
public class KGPressedInnerRelativeLayout extends RelativeLayout {
    public KGPressedInnerRelativeLayout(Context context) {
        super(context);
    }

    public KGPressedInnerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public KGPressedInnerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 根据当前自己的状态，更新子view的状态
    private void updateChildrenPressed(ViewGroup vg) {
        // The outer layout's state is used at every recursion depth, so deeply nested children
        // still match this view.
        boolean pressed = this.isPressed();

        int childCount = vg.getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            if (vg.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) vg.getChildAt(i)).setPressed(pressed);
            } else if (vg.getChildAt(i) instanceof TextView) {
                ((TextView) vg.getChildAt(i)).setPressed(pressed);
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                // Recursion goes as deep as the view tree, and each level copies the same pressed
                // value.
                updateChildrenPressed((ViewGroup) vg.getChildAt(i));
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (stateChangedEnabled)
            updateChildrenPressed(this);
    }

    /**
     * When set to false, child states are left as they are and touches pass through to the
     * children.
     */
    private boolean stateChangedEnabled = true;
    public void setStateChangedEnable(boolean enable) {
        stateChangedEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return stateChangedEnabled;
    }
}

/*
 * Mirrors this layout's pressed state onto descendant ImageButton and TextView views whenever the
 * layout's drawable state changes, and walks into nested ViewGroups to reach them. While the flag
 * is on, which is the default, onInterceptTouchEvent returns true, so touches go to the layout
 * itself and the children only show a pressed look copied from the parent. Calling
 * setStateChangedEnable(false) stops both the copying and the interception.
 */
package com.zaltatro.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;

/**
 * 状态变化时把自己的按下状态传递给子ImageButton和TextView
 */
public class KGPressedInnerLinearLayout extends LinearLayout {
    public KGPressedInnerLinearLayout(Context context) {
        super(context);
    }

    public KGPressedInnerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public KGPressedInnerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 根据当前自己的状态，更新子view的状态
    private void updateChildrenPressed(ViewGroup vg) {
        // Reads the pressed state of this layout, not of vg, so nested groups reached by recursion
        // still copy the outer layout's state.
        boolean pressed = this.isPressed();
        if (DebugLog.isDebug) {
            DebugLog.e("KGPressedInnerLinearLayout", "pressed: " + pressed);
        }

        int childCount = vg.getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            // ImageButton is tested before TextView. A ViewGroup that matches neither is walked,
            // and any other leaf view is left unchanged.
            if (vg.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) vg.getChildAt(i)).setPressed(pressed);
            } else if (vg.getChildAt(i) instanceof TextView) {
                ((TextView) vg.getChildAt(i)).setPressed(pressed);
            } else if (vg.getChildAt(i) instanceof ViewGroup) {
                updateChildrenPressed((ViewGroup) vg.getChildAt(i));
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        if (DebugLog.isDebug) {
            DebugLog.e("KGPressedInnerLinearLayout", "drawableStateChanged");
        }

        // Children are updated only after the layout's own drawables have refreshed for the new
        // state.
        super.drawableStateChanged();
        if (stateChangedEnabled)
            updateChildrenPressed(this);
    }

    /**
     * Starts true. It gates both the copying of the pressed state and the touch interception.
     */
    private boolean stateChangedEnabled = true;
    public void setStateChangedEnable(boolean enable) {
        stateChangedEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the touch stream from every child, so while enabled the children
        // get no touch events of their own and clicks are handled by this layout.
        return stateChangedEnabled;
    }
}

package com.zaltatro.common.widget.touchcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A frame that, when told to, takes every touch from its children. */
public class InterceptableFrameLayout extends FrameLayout {

    private boolean interceptEnabled;

    public InterceptableFrameLayout(Context context) {
        super(context);
    }

    public InterceptableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptEnabled(boolean interceptEnabled) {
        this.interceptEnabled = interceptEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEnabled || super.onInterceptTouchEvent(ev);
    }
}

/*
 * Abstract FrameLayout base for tab views that provides the three standard view constructors and
 * requires subclasses to handle an external fs state through applyFsState.
 */
package com.zaltatro.common.swipeTab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * tab视图的父类
 * 子类在 applyFsState 中响应外部fs状态的切换
 */
public abstract class TabView extends FrameLayout {
    public TabView(Context context) {
        super(context);
    }

    public TabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 传递fs的状态
     */
    protected abstract void applyFsState(boolean fsState);
}

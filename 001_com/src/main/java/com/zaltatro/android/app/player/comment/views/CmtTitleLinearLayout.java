/*
 * A linear layout that sets its own background color and ignores external setBackgroundColor
 * calls. The color is applied through the parent class at construction and again on each skin
 * change. A boolean read from XML selects between the two branches of that step.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.viper.R;

/**
 * 可单独控制背景的layout
 */
public class CmtTitleLinearLayout extends LinearLayout implements SkinAware {

    /**
     * 背景透明
     */
    private boolean transparent = false;

    public CmtTitleLinearLayout(Context context) {
        super(context);
        applyBackground();
    }

    public CmtTitleLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
        applyBackground();
    }

    public CmtTitleLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
        applyBackground();
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CmtTitleLinearLayout);
        if (ta != null) {
            // Stays false when the attribute is absent or when no attribute set is given.
            transparent = ta.getBoolean(0, false);

            ta.recycle();
        }
    }

    /**
     * 禁止调用父类background
     * @param color
     */
    @Override
    public void setBackgroundColor(@ColorInt int color) {
    }

    private void applyBackground() {
        if (transparent) {
            // Calls the parent directly because this class's own setBackgroundColor does nothing.
            super.setBackgroundColor(0);
        } else {
            super.setBackgroundColor(0x00000000);
        }
    }

    @Override
    public void applySkin() {
        // Re-runs the construction-time step, which resets the background color through the parent
        // class.
        applyBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}

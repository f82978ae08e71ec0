/*
 * Checkbox base class with six button images chosen from three flags: the lock flag isNotCheck,
 * the checked state and the enabled state. Subclasses fill the drawable fields and tint them
 * through setColorFilters. setChecked re-runs the selection so the image and alpha track each
 * checked change. A change of enabled state alone does not re-pick the image; that waits for the
 * next setChecked or setIsNotCheck call.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 多种样式的CheckBox
 */
public abstract class ViperCheckBox extends CheckBox implements SkinAware {

    /**
     * 是否有不可点击设置
     */
    protected boolean isNotCheck;
    protected Drawable enabledNotCheckDrawable;
    protected Drawable disabledNotCheckDrawable;
    protected Drawable checkedNotCheckDrawable;
    protected Drawable checkedDrawable;
    protected Drawable uncheckedEnabledDrawable;
    protected Drawable uncheckedDisabledDrawable;

    public ViperCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置colorfilter
     */
    protected void setColorFilters(int uncheckedDisableFilterColor, int checkedFilterColor, int checkedNotCheckFilterColor) {
        // Only four of the six images are tinted here. disabledNotCheckDrawable and
        // uncheckedDisabledDrawable keep whatever filter they already had. The locked enabled
        // image and the normal unchecked enabled image share the same unchecked filter.
        ColorFilter uncheckedDisableFilter = SkinEngine.getInstance().createTintFilter(uncheckedDisableFilterColor);
        ColorFilter checkedFilter = SkinEngine.getInstance().createTintFilter(checkedFilterColor);
        ColorFilter checkedNotCheckFilter = SkinEngine.getInstance().createTintFilter(checkedNotCheckFilterColor);
        if (checkedNotCheckDrawable != null)
            checkedNotCheckDrawable.setColorFilter(checkedNotCheckFilter);
        if (enabledNotCheckDrawable != null)
            enabledNotCheckDrawable.setColorFilter(uncheckedDisableFilter);
        if (checkedDrawable != null)
            checkedDrawable.setColorFilter(checkedFilter);
        if (uncheckedEnabledDrawable != null)
            uncheckedEnabledDrawable.setColorFilter(uncheckedDisableFilter);
    }

    /**
     * 选中状态改变后重新设置按钮图
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        setIsNotCheck(isNotCheck);
    }

    public void setIsNotCheck(boolean isNotCheck) {
        this.isNotCheck = isNotCheck;
        // For example, locked, unchecked and disabled picks disabledNotCheckDrawable at 30%
        // opacity, while unlocked, unchecked and disabled picks uncheckedDisabledDrawable at full
        // opacity; a checked box ignores the enabled state in both branches.
        if (isNotCheck) {
            if (isChecked()) {
                setButtonDrawable(checkedNotCheckDrawable);
            } else {
                if (!isEnabled())
                    setButtonDrawable(disabledNotCheckDrawable);
                else
                    setButtonDrawable(enabledNotCheckDrawable);
            }
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
            if (isChecked()) {
                setButtonDrawable(checkedDrawable);
            } else {
                if (!isEnabled()) {
                    setButtonDrawable(uncheckedDisabledDrawable);
                } else {
                    setButtonDrawable(uncheckedEnabledDrawable);
                }
            }
        }
    }
}

/*
 * Checkbox base class that keeps four button images: checked or unchecked, each in a normal and a
 * locked form. It swaps the button drawable when the lock flag changes, and through setChecked
 * when the checked state changes. Subclasses fill the drawable fields and may tint them through
 * setColorFilters.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public abstract class AbsSkinCheckBox extends CheckBox implements SkinAware {

    /**
     * 是否有不可点击设置
     */
    protected boolean isNotCheck;
    protected Drawable checkedDrawable;
    protected Drawable checkedDisabledDrawable;
    protected Drawable uncheckedDrawable;
    protected Drawable uncheckedDisabledDrawable;


    public AbsSkinCheckBox(Context context) {
        super(context);
    }

    public AbsSkinCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置colorfilter
     */
    protected void setColorFilters(int uncheckedFilterColor, int checkedFilterColor, int checkedDisableFilterColor) {
        // One tint filter is built per colour. Both unchecked images, normal and locked, share
        // uncheckedFilterColor, so only the checked images get separate normal and locked tints.
        ColorFilter uncheckedFilter = SkinEngine.getInstance().createTintFilter(uncheckedFilterColor);
        ColorFilter checkedFilter = SkinEngine.getInstance().createTintFilter(checkedFilterColor);
        ColorFilter checkedDisableFilter = SkinEngine.getInstance().createTintFilter(checkedDisableFilterColor);
        if (checkedDisabledDrawable != null)
            checkedDisabledDrawable.setColorFilter(checkedDisableFilter);
        if (uncheckedDisabledDrawable != null)
            uncheckedDisabledDrawable.setColorFilter(uncheckedFilter);
        if (checkedDrawable != null)
            checkedDrawable.setColorFilter(checkedFilter);
        if (uncheckedDrawable != null)
            uncheckedDrawable.setColorFilter(uncheckedFilter);
    }

    /**
     * 选中状态改变后重新设置按钮图
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Re-applies the current lock flag so the image follows the new checked state; a drawable
        // field that is still null here is passed on as null and clears the button image.
        setIsNotCheck(isNotCheck);
    }

    public void setIsNotCheck(boolean isNotCheck) {
        this.isNotCheck = isNotCheck;
        if (isNotCheck) {
            if (isChecked())
                setButtonDrawable(checkedDisabledDrawable);
            else
                setButtonDrawable(uncheckedDisabledDrawable);
            // Locked boxes are dimmed to 30% opacity on top of the locked image; the else branch
            // restores full opacity.
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
            if (isChecked()) {
                setButtonDrawable(checkedDrawable);
            } else {
                setButtonDrawable(uncheckedDrawable);
            }
        }
    }
}

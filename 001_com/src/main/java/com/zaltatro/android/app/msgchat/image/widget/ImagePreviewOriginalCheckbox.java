/*
 * Image view that acts as a checkbox: the selected state picks between a checked and an unchecked
 * drawable. Skin changes re-tint both drawables through color filters built from two skin colors.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * <p>
 * 消息发送图片
 * </p>
 */
public class ImagePreviewOriginalCheckbox extends ImageView implements SkinAware {

    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;

    public ImagePreviewOriginalCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawables load only after inflation. Calling setSelected before onFinishInflate
        // passes null to setImageDrawable and shows no image.
        checkedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_image_preview_checkbox_checked);
        uncheckedDrawable = getResources().getDrawable(ResourceIds.DrawableRes2.kg_image_preview_checkbox_unchecked);
        updateSkinColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The image follows the selected flag, so callers toggle the box with setSelected rather
        // than by setting an image.
        if (selected) {
            setImageDrawable(checkedDrawable);
        } else {
            setImageDrawable(uncheckedDrawable);
        }

    }

    @Override
    public void applySkin() {
        updateSkinColors();
    }

    /**
     * The checked drawable gets the COMMON_WIDGET color and the unchecked one gets BASIC_WIDGET.
     * The null checks cover applySkin running before onFinishInflate has loaded them.
     */
    public void updateSkinColors() {
        int tintColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        ColorFilter tintFilter = SkinEngine.getInstance().createTintFilter(tintColor);
        int untintColor = SkinEngine.getInstance().getColorByType(SkinColorType.BASIC_WIDGET);
        ColorFilter untintFilter = SkinEngine.getInstance().createTintFilter(untintColor);
        if (checkedDrawable != null) {
            checkedDrawable.setColorFilter(tintFilter);
        }
        if (uncheckedDrawable != null) {
            uncheckedDrawable.setColorFilter(untintFilter);
        }
    }
}

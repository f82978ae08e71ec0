/*
 * Shows its image in full color when bound and in grayscale otherwise, by putting a saturation
 * ColorMatrix filter on the current drawable. The filter is reapplied on every drawable state
 * change, on applySkin, and whenever setBind changes the flag; bound starts false, so the image is
 * gray until setBind(true).
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.manager.SkinEngine;

public class SkinAccountInverseImageView extends ImageView implements SkinAware {
    private ColorFilter colorFilter;
    private boolean bound;
    public SkinAccountInverseImageView(Context context) {
        super(context);
    }

    public SkinAccountInverseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinAccountInverseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void loadColorFilter() {
        // 创建新滤镜
        colorFilter = SkinEngine.getInstance().createTintFilter(Color.parseColor("#bcbcbc"));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applySaturation();
    }

    private void applySaturation() {
        // 1. 获取当前 Drawable
        Drawable drawable = getDrawable();
        // With no drawable set there is nothing to filter; the next state change or applySkin
        // retries.
        if (drawable == null) return;

        // 2. mutate 后再修改（避免与其他控件共享状态）
        Drawable newDrawable = drawable.mutate();

        // Saturation 1 keeps the original colors and 0 removes them, giving grayscale.
        if (bound){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1f);
            ColorMatrixColorFilter bwFilter = new ColorMatrixColorFilter(matrix);
            newDrawable.setColorFilter(bwFilter);
        }else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0f);
            ColorMatrixColorFilter bwFilter = new ColorMatrixColorFilter(matrix);
            newDrawable.setColorFilter(bwFilter);
        }
    }

    @Override
    public void applySkin() {
        loadColorFilter();
        applySaturation();
    }

    public void setBind(boolean bound) {
        // The flag is stored before applySkin so the refresh sees the new value.
        this.bound = bound;
        applySkin();
    }
}

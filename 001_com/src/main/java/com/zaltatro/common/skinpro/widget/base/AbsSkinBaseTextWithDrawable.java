/*
 * Text view whose compound drawables are tinted together with the text: setting a normal colour
 * first snapshots the current compound drawables, then asks SkinEngine for a tint filter for that
 * colour, then applies that filter to each non-null drawable.
 */
package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * drawable和文本是一个整体的文本基类
 */
public abstract class AbsSkinBaseTextWithDrawable extends TextView implements SkinAware {

    /**
     * Snapshot taken by updateColorFilter; drawables set on the view afterwards stay untinted
     * until the next setmNormalColor call.
     */
    protected Drawable[] compoundDrawables;
    protected int normalColor;
    protected ColorFilter colorFilter;

    public AbsSkinBaseTextWithDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbsSkinBaseTextWithDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsSkinBaseTextWithDrawable(Context context) {
        super(context);
    }

    /**
     * 设置mormal颜色并更新相应的colorFilter
     */
    public void setmNormalColor(int color) {
        normalColor = color;
        // Must run before applyColorFilter, which reads both the snapshot and the filter refreshed
        // here; in the other order a stale or null filter would be applied.
        updateColorFilter();
        applyColorFilter();
    }

    /**
     * 应用切换颜色
     */
    protected void applyColorFilter() {
        if (compoundDrawables == null)
            return;
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                // 否则会影响其它持有此Drawable的View
                drawable.mutate().setColorFilter(colorFilter);
            }
        }
    }

    /**
     * 更新compoundDrawables和colorFilter
     */
    protected void updateColorFilter() {
        compoundDrawables = getCompoundDrawables();
        colorFilter = SkinEngine.getInstance().createTintFilter(normalColor);
    }
}

/*
 * Tints the compound drawables around the text, not the text itself, with the skin's COMMON_WIDGET
 * colour. applySkin captures the drawables and the filter together, and they are reapplied on each
 * drawable state change.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class FxSkinTextView extends TextView implements SkinAware {
    private ColorFilter colorFilter;
    private Drawable[] compoundDrawables;

    public FxSkinTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FxSkinTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    private void updateSkinColor() {
        // Captures the drawables present at applySkin time. Drawables set later stay untinted
        // until the next applySkin.
        this.compoundDrawables = getCompoundDrawables();
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        this.colorFilter = SkinEngine.createTintFilter(color);
    }

    private void applyColorFilter() {
        // Nothing is tinted before the first applySkin.
        if (this.compoundDrawables == null) {
            return;
        }
        // Null slots, for sides with no drawable, are skipped.
        for (Drawable drawable : this.compoundDrawables) {
            if (drawable != null) {
                drawable.setColorFilter(this.colorFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        // Runs after the superclass updates drawable state, so the cached filter is set again on
        // each state change.
        super.drawableStateChanged();
        applyColorFilter();
    }

    @Override
    public void applySkin() {
        // The capture must come first, or the previous drawables and colour would be used.
        updateSkinColor();
        applyColorFilter();
    }
}

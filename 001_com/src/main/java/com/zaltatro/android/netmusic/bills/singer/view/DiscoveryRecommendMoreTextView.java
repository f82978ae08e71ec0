/*
 * Text button whose compound drawables are tinted with the skin's COMMON_WIDGET colour and which
 * fades while pressed, focused or selected. applySkin first reads the drawables and builds the
 * filter, then applies it; drawableStateChanged handles only the opacity.
 */
package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * ClassName: DiscoveryRecommendMoreTextView.java
 * Description: 推荐页 更多 控件
 */
public class DiscoveryRecommendMoreTextView extends TextView implements SkinAware {

    private Drawable[] compoundDrawables;
    private ColorFilter tintFilter;

    public DiscoveryRecommendMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryRecommendMoreTextView(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Compound drawables are read only here, so drawables set later stay untinted until the next
     * applySkin.
     */
    private void loadTint() {
        compoundDrawables = getCompoundDrawables();
        int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        tintFilter = SkinEngine.createTintFilter(color);
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Any of pressed, focused or selected drops alpha to 0.3 for the whole view; otherwise it
        // is fully opaque.
        setAlpha(!isPressed() && !isFocused() && !isSelected() ? 1.0F : 0.3F);
    }

    private void applyTint() {
        // Before the first applySkin there is nothing to tint.
        if (compoundDrawables == null)
            return;
        for (Drawable drawable : compoundDrawables) {
            // mutate gives this view its own drawable state, so the tint does not spread to other
            // users of the same resource.
            if (drawable != null)
                drawable.mutate().setColorFilter(tintFilter);
        }
    }

    @Override
    public void applySkin() {
        loadTint();
        applyTint();
    }
}

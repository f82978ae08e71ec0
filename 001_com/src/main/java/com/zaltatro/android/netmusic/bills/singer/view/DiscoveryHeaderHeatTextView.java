/*
 * Button whose background and opacity follow its pressed, focused and selected state, tinted with
 * the skin's COMMON_WIDGET colour. Every drawable state change and every applySkin call goes
 * through refreshBackground, which re-tints the drawables and picks the background and alpha.
 */
package com.zaltatro.android.netmusic.bills.singer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * ClassName: DiscoveryHeaderHeatTextView.java
 * Description: 发现页 顶部的Button
 */
public class DiscoveryHeaderHeatTextView extends TextView implements SkinAware {

    /**
     * Both drawables are set only by setPressedBackgroundDrawable and stay null until it is
     * called, which leaves the view without a background in every state.
     */
    private Drawable pressedBackground;
    private Drawable backgroundDrawable;

    public DiscoveryHeaderHeatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscoveryHeaderHeatTextView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {

    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshBackground();
    }

    private void refreshBackground() {
        // Both fields refer to the one drawable given to the setter, so the second filter replaces
        // the first and the drawable keeps the full-strength tint.
        if (pressedBackground != null)
            pressedBackground.setColorFilter(SkinEngine.createTintFilter(ColorUtils.withAlpha(SkinEngine.getInstance()
                    .getColorByType(SkinColorType.COMMON_WIDGET), 0.3F)));
        if (backgroundDrawable != null)
            backgroundDrawable.setColorFilter(SkinEngine.createTintFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET)));
        // Selected wins and gets the full background, opaque. Otherwise a pressed or focused view
        // takes the pressed background at 0.3 alpha.
        if (isSelected()) {
            setBackgroundDrawable(backgroundDrawable);
            setAlpha(1);
        } else if (isPressed() || isFocused()) {
            setBackgroundDrawable(pressedBackground);
            // The 0.3 alpha fades the whole view, text included, not only the background.
            setAlpha((float) 0.3);
        } else {
            setBackgroundDrawable(null);
            setAlpha(1);
        }
    }

    public void setPressedBackgroundDrawable(Drawable drawable) {
        pressedBackground = drawable;
        backgroundDrawable = drawable;
    }

    @Override
    public void applySkin() {
        init();
        refreshBackground();
    }
}

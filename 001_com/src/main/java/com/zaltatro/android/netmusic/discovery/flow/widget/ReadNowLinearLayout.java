/*
 * A LinearLayout with a tinted rounded background: 3dp corners, a 1dp border in the skin's
 * COMMON_WIDGET color, and a fill of the same color at 8% alpha. Every constructor builds the
 * background, applySkin recolors it in place, and pressing dims the layout to 30% alpha.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class ReadNowLinearLayout extends LinearLayout implements SkinAware {
    private GradientDrawable background;
    /**
     * Read only in setPressed; while false, pressing dims the layout.
     */
    private boolean pressEffectDisabled = false;

    public ReadNowLinearLayout(Context context) {
        super(context);
        initBackground();
    }

    public ReadNowLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public ReadNowLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        int cornerSize = DisplayUtils.dip2px(KGApplication.getContext(), 3);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerSize);
        // Fill and border share one skin color; withAlpha lowers the fill to 0.08 so the border
        // stays the stronger edge.
        background.setColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.08f));
        background.setStroke(borderSize, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        setBackgroundDrawable(background);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!pressEffectDisabled) {
            // Alpha is 0.3 while pressed and returns to 1 on release.
            setAlpha(pressed ? 0.3f : 1);
        }
    }

    @Override
    public void applySkin() {
        // Both fill and border are recomputed because both derive from COMMON_WIDGET, and they
        // must use the same alpha as initBackground.
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        background.setColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET), 0.08f));
        background.setStroke(borderSize, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        background.invalidateSelf();
    }
}

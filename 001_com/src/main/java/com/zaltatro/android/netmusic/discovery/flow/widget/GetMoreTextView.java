/*
 * A text view drawn as an outlined rounded rectangle, with 13dp corners and a 1dp border in the
 * skin's COMMON_WIDGET color and no fill set. Every constructor builds this background, pressing
 * dims the view, and applySkin re-strokes the same drawable with the current skin color.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class GetMoreTextView extends TextView implements SkinAware {
    private GradientDrawable background;
    /**
     * Read only in setPressed; while false, pressing dims the view.
     */
    private boolean pressEffectDisabled = false;

    public GetMoreTextView(Context context) {
        super(context);
        initBackground();
    }

    public GetMoreTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public GetMoreTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        int cornerSize = DisplayUtils.dip2px(KGApplication.getContext(), 13);

        background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerSize);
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
        int borderSize = DisplayUtils.dip2px(KGApplication.getContext(), 1);
        // The stroke is replaced on the existing drawable, so the background set in initBackground
        // stays in place.
        background.setStroke(borderSize, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        background.invalidateSelf();
    }

}

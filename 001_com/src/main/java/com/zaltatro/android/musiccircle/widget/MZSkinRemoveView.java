/*
 * A TextView outlined by a transparent rounded rectangle whose 1dp stroke takes the skin's line
 * colour, and which fades to alpha 0.3 while pressed, focused or selected. The outline is set only
 * from applySkin, so until then the view keeps its inflated background.
 */
package com.zaltatro.android.musiccircle.widget;

import com.zaltatro.common.utils.DisplayUtils;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class MZSkinRemoveView extends TextView implements SkinAware {
    public MZSkinRemoveView(Context context) {
        super(context);
    }

    public MZSkinRemoveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MZSkinRemoveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean active = (isPressed() || isFocused() || isSelected());
        if (active) {
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
        }
    }

    private void applyBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        int width = DisplayUtils.dpToPx(getContext() , 1);
        // The corner radius is twice the stroke width in pixels; if dpToPx returns 3, the stroke
        // is 3 px and the radius is 6 px.
        gradientDrawable.setCornerRadius(width * 2);
        // The colour is read from the engine at call time, so a later skin shows only after
        // another applySkin call.
        gradientDrawable.setStroke(width, SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
        gradientDrawable.setColor(Color.TRANSPARENT);
        setBackgroundDrawable(gradientDrawable);
    }

    @Override
    public void applySkin() {
        applyBackground();
    }
}

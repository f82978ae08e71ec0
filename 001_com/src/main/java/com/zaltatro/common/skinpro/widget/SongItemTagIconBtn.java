package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * A song row's small text tag (such as "原唱"): the text in a rounded outline, drawn as
 * SkinMoreVersionTagIconBtn draws its tag. With followSkin, applySkin takes the text and outline
 * colour from the skin's colorType again.
 */
public class SongItemTagIconBtn extends TextView implements SkinAware {

    private int backgroundColor;
    private int strokeWidth;
    private float cornerRadius;
    private boolean followSkin;
    private SkinColorType colorType;

    public SongItemTagIconBtn(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    /** textSize, strokeWidth and cornerRadius in pixels; color is the text and outline colour. */
    public void setupTagStyle(float textSize, String text, int backgroundColor, int color, int strokeWidth,
                              float cornerRadius, boolean followSkin, SkinColorType colorType) {
        this.backgroundColor = backgroundColor;
        this.strokeWidth = strokeWidth;
        this.cornerRadius = cornerRadius;
        this.followSkin = followSkin;
        this.colorType = colorType;
        setText(text);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        applyColor(color);
    }

    private void applyColor(int color) {
        setTextColor(color);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setStroke(strokeWidth, color);
        background.setCornerRadius(cornerRadius);
        setBackgroundDrawable(background);
    }

    @Override
    public void applySkin() {
        if (followSkin && colorType != null) {
            applyColor(SkinEngine.getInstance().getColorByType(colorType));
        }
    }
}

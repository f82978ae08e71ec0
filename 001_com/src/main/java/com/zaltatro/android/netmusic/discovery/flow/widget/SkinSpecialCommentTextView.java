/*
 * A text view whose text and background both follow the skin's COMMENT_NAME color. applyTheme runs
 * from every constructor and from applySkin: it reads the color, builds a tint filter, creates a
 * 10dp rounded rectangle the first time, and applies the filter at a low alpha.
 * drawableStateChanged raises the background alpha while the view is pressed, selected or focused.
 * setTextAuto shrinks the text size as the text gets longer.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.StringUtils;

public class SkinSpecialCommentTextView extends TextView implements SkinAware {
    ColorFilter colorFilter;
    int filterColor;
    int textColor;
    private GradientDrawable background;
    /**
     * Alphas are on the 0–255 drawable scale: 51 is about 20% and 25 about 10%.
     */
    private int pressedAlpha = 51;
    private int normalAlpha = 25;

    public SkinSpecialCommentTextView(Context context) {
        super(context);
        init();
    }

    public SkinSpecialCommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkinSpecialCommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        applyTheme();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The background stays null until applyTheme has run.
        if (background != null) {
            // The normal alpha is used only when the view is neither pressed, selected nor
            // focused; any one of those gives pressedAlpha.
            background.setAlpha(!isPressed() && !isSelected() && !isFocused() ? normalAlpha : pressedAlpha);
        }
    }

    @Override
    public void applySkin() {
        applyTheme();
    }

    private void applyTheme() {
        filterColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME);
        textColor = SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME);
        SkinEngine.getInstance();
        colorFilter = SkinEngine.createTintFilter(filterColor);

        // The drawable is created once; later skin changes reuse it and only replace its filter
        // and alpha.
        if (background == null) {
            background = new GradientDrawable();
            background.setShape(GradientDrawable.RECTANGLE);
            background.setCornerRadius(DeviceUtils.dpToPx(getContext(), 10));
        }

        if (background != null) {
            background.setColorFilter(colorFilter);
            // Each time the theme is applied, the alpha goes back to the normal value.
            background.setAlpha(normalAlpha);
            setBackgroundDrawable(background);
        }
        setTextColor(textColor);
        invalidate();
    }

    /**
     * Null or empty text keeps the current size. Up to 6 characters uses size 11, and each extra
     * character takes off 1, so 8 characters give 11 - 2 = 9.
     */
    public void setTextAuto(String text) {
        if (!StringUtils.isEmpty(text)) {
            int strlen = text.length();
            if (strlen <= 6) {
                setTextSize(11);
            } else {
                setTextSize(11 - (strlen - 6));
            }
        }
        setText(text);
    }
}

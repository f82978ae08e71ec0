/*
 * Tints an ImageView with one of two skin colors, depending on whether it is selected.
 */
package com.zaltatro.android.netmusic.radio;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.viper.R;

/**
 * 根据选中状态使用皮肤颜色着色的ImageView
 */
public class ChannelClassImageView extends ImageView {

    private int headlineColor;
    private int primaryColor;
    private ColorFilter normalFilter;
    private ColorFilter selectedFilter;

    public ChannelClassImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySkinColors();
    }

    public ChannelClassImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySkinColors();
    }

    /**
     * Reads both colors from the skin engine once, falling back to the app's color resources. Both
     * tint filters are built up front, so a later state change only swaps one prebuilt filter for
     * the other.
     */
    private void applySkinColors() {
        headlineColor = SkinEngine.getInstance().getColorWithFallback("skin_headline_text", R.color.skin_headline_text);
        primaryColor = SkinEngine.getInstance().getColorWithFallback("skin_primary_text", R.color.skin_primary_text);
        normalFilter = SkinEngine.getInstance().createTintFilter(primaryColor);
        selectedFilter = SkinEngine.getInstance().createTintFilter(headlineColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so toggling setSelected switches between the
        // headline tint and the primary text tint.
        setColorFilter(isSelected() ? selectedFilter : normalFilter);
    }
}

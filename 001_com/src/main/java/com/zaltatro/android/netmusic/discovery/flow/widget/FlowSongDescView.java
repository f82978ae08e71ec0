/*
 * Shows a FlowDashView row with a music icon on the left, drawn in the skin's comment-name colour,
 * over a rounded background filled with that colour at 10% opacity. applySkin reads the colour
 * again and rebuilds the tint and background. setTexts requests a new layout so that onMeasure
 * runs measureWidth with the new texts.
 */
package com.zaltatro.android.netmusic.discovery.flow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.utils.ColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

public class FlowSongDescView extends FlowDashView implements SkinAware {

    public FlowSongDescView(Context context) {
        super(context);
        init();
    }

    public FlowSongDescView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FlowSongDescView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.kg_discovery_flow_list_item_music_logo);
        // FlowDashView measures and positions with the icon's bounds, so they are set to its
        // minimum size; zero bounds would reserve no space and hide it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME));
        setIcon(drawable);
        applyIconTint();
        applyBackground();
    }

    @SuppressLint("RestrictedApi")
    private void applyBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The corners are 2 dp. The background starts with the construction-time size and is
        // resized in onSizeChanged.
        drawable.setCornerRadius(DeviceUtils.dpToPx(KGApplication.getContext(),2));
        drawable.setColor(ColorUtils.withAlpha(SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME), 0.1f));
        drawable.setBounds(0, 0, getWidth(), getHeight());
        setBackgroundDrawable(drawable);
    }

    private void applyIconTint() {
        if (icon != null) {
            icon.setColorFilter(SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public FlowDashView setTexts(String... texts) {
        // A new layout pass makes onMeasure run measureWidth and fit the view to the new texts.
        super.setTexts(texts);
        requestLayout();
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // FlowDashView.draw paints the background without setting its bounds, so they are kept
        // matched to the view's size here.
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, w, h);
        }
    }

    @Override
    public void applySkin() {
        paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMENT_NAME));
        applyIconTint();
        applyBackground();
        invalidate();
    }
}

/*
 * A pill-outlined tag label whose text and border colours follow the skin. applySkin runs at
 * construction and again on each skin change. It creates the transparent rounded background only
 * once, then sets the text colour to HEADLINE_TEXT and the stroke to COMMON_WIDGET.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import com.zaltatro.android.app.common.comment.widget.AlphableTextView;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DeviceUtils;

public class SimilarTagTextView extends AlphableTextView implements SkinAware {

    private GradientDrawable strokeDrawable;

    public SimilarTagTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SimilarTagTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        applySkin();
    }

    @Override
    public void applySkin() {
        setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));

        // The stroke is 0.5 dp. The 22 dp corner radius rounds the ends into a full pill for any
        // height up to 44 dp.
        int strokeWidth = DeviceUtils.dpToPx(getContext(), 0.5f);
        // Created only on the first call; later calls reuse the drawable and only reset its stroke
        // colour.
        if (strokeDrawable == null) {
            int radius = DeviceUtils.dpToPx(getContext(), 22);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setShape(GradientDrawable.RECTANGLE);
            strokeDrawable.setCornerRadius(radius);
            strokeDrawable.setColor(Color.TRANSPARENT);
        }
        strokeDrawable.setStroke(strokeWidth, SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

        setBackgroundDrawable(strokeDrawable);
    }

}

/*
 * An ImageView whose height is derived from its measured width and a width-to-height ratio. The
 * ratio comes from two styleable dimensions in the attribute constructors, or is 1:1 with the
 * plain constructor. setAspectRatio replaces the ratio and asks for a new layout. onMeasure lets
 * ImageView measure first, then keeps that width and computes the height from it.
 */
package com.zaltatro.android.netmusic.ablumstore.entity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.viper.R;

/**
 * 此类是按照比例渲染，适用于正方形等比例的显示。
 */
public class KGHeightAdaptiveImageView extends ImageView {
    /**
     * ImageView长宽比（宽度/高度）
     */
    private float aspectRatio;

    private float widthValue = 1.0f;
    private float heightValue = 1.0f;

    public KGHeightAdaptiveImageView(Context context) {
        super(context);
        aspectRatio = widthValue / heightValue;
    }

    public KGHeightAdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable indexes 4 and 1 supply the width and height terms, and each falls back to 1.0
        // when absent. Only their quotient is used, so their unit makes no difference as long as
        // both terms share it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
        widthValue = ta.getDimension(4, 1.0f);
        heightValue = ta.getDimension(1, 1.0f);
        aspectRatio = widthValue / heightValue;
        ta.recycle();
    }

    public KGHeightAdaptiveImageView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
        widthValue = ta.getDimension(4, 1.0f);
        heightValue = ta.getDimension(1, 1.0f);
        aspectRatio = widthValue / heightValue;
        ta.recycle();
    }

    /** Sets the width to height ratio, for example 16 and 9 for a video cover. */
    public void setAspectRatio(float width, float height) {
        widthValue = width;
        heightValue = height;
        aspectRatio = width / height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Example: with a 2:1 ratio and a measured width of 300, the height is 150. The cast
        // truncates any fraction. A height term of 0 makes the ratio infinite, so the height comes
        // out 0.
        int height = (int) (width / aspectRatio);
        setMeasuredDimension(width, height);
    }
}

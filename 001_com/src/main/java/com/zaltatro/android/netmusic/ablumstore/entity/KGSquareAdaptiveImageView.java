/*
 * An ImageView forced into a square whose side is computed once, at construction, from the screen
 * width. That width is split into three columns with a dimension-resource gap between them. The
 * column width is then divided by a ratio read from two styleable dimensions, which is 1.0 without
 * attributes. onMeasure lets ImageView measure, then overrides both sides with that fixed size and
 * ignores the parent's measure specs.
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
public class KGSquareAdaptiveImageView extends ImageView {
    /**
     * ImageView长宽比（宽度/高度）
     */
    private final float aspectRatio;

    private float widthValue = 1.0f;
    private float heightValue = 1.0f;
    /**
     * columnCount, leftMargin and rightMargin stay at 3, 0 and 0 because nothing in this class
     * changes them.
     */
    int columnCount = 3;
    int leftMargin = 0;
    int rightMargin = 0;
    int itemSize = 0;
    int itemPadding;

    public KGSquareAdaptiveImageView(Context context) {
        super(context);
        aspectRatio = widthValue / heightValue;
        computeItemSize(context);
    }

    public KGSquareAdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
        widthValue = ta.getDimension(4, 1.0f);
        heightValue = ta.getDimension(1, 1.0f);
        aspectRatio = widthValue / heightValue;
        ta.recycle();
        computeItemSize(context);
    }

    public KGSquareAdaptiveImageView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
        widthValue = ta.getDimension(4, 1.0f);
        heightValue = ta.getDimension(1, 1.0f);
        aspectRatio = widthValue / heightValue;
        ta.recycle();
        computeItemSize(context);
    }

    private void computeItemSize(Context context) {
        itemPadding = context.getResources().getDimensionPixelOffset(
                R.dimen.kg_album_store_top_item_vertical_padding);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The integer division by columnCount happens before the float division by aspectRatio.
        // Example: on a 1080 px screen with 24 px padding, (1080 - 2*24 - 0 - 0) / 3 = 344, and
        // 344 / 1.0 gives 344 px per side. A later change in screen width, such as a rotation,
        // does not alter itemSize.
        itemSize = (int) ((width - (columnCount - 1) * itemPadding - leftMargin - rightMargin) / columnCount / aspectRatio);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(itemSize, itemSize);
    }
}

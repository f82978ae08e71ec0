package com.zaltatro.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.viper.R;

/**
 * An ImageView that keeps the width-to-height ratio its kfi_width and kfi_height attributes give
 * (1 to 1 without them): the height follows the measured width, within kfi_maxHeight when set.
 */
public class KGFitImageView extends ImageView {
    private float aspectRatio;
    private int maxHeight;

    public KGFitImageView(Context context) {
        this(context, null);
    }

    public KGFitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGFitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.KGFitImageView);
        float width = ta.getDimension(R.styleable.KGFitImageView_kfi_width, 1.0f);
        float height = ta.getDimension(R.styleable.KGFitImageView_kfi_height, 1.0f);
        maxHeight = ta.getDimensionPixelSize(R.styleable.KGFitImageView_kfi_maxHeight, 0);
        ta.recycle();
        aspectRatio = height > 0 ? width / height : 1.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = Math.round(width / aspectRatio);
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }
        setMeasuredDimension(width, height);
    }
}

/*
 * Keeps the width it is given and sets its height to three fifths of that width, so it is not
 * square despite its name.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.ui.widiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        getMeasuredHeight();
        // Integer truncation after the float multiply: width 500 gives 300, and width 7 gives 4.
        int newHeight = (int) (width * 3f / 5);
        setMeasuredDimension(width, newHeight);
    }
}

package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded-corner image view the record banners' layouts use; it draws like
 * RoundCornerImageView and takes the same attributes.
 */
public class CommonRoundImageView extends RoundCornerImageView {

    public CommonRoundImageView(Context context) {
        super(context);
    }

    public CommonRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Makes a RoundedImageView whose corner radius is set once from a dimension resource, whichever
 * constructor builds it.
 */
package com.zaltatro.hw.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.viper.R;

public class FlowRoundImageView extends RoundedImageView {

    public FlowRoundImageView(Context context) {
        super(context);
        initCornerRadius();
    }

    public FlowRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCornerRadius();
    }

    public FlowRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCornerRadius();
    }

    /**
     * Runs after the parent constructor so the resource value replaces any radius the parent set
     * from XML attributes.
     */
    private void initCornerRadius() {
        setCornerRadius(DisplayUtils.getDimensionPixelSize(getContext(), R.dimen.hw_12px_height));
    }
}

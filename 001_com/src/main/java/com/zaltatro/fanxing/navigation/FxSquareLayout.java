/*
 * Subclass of SquareRelativeLayout that adds no behaviour. It exposes the three standard view
 * constructors, so it can be inflated from layout XML or built in code.
 */
package com.zaltatro.fanxing.navigation;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.msgchat.image.widget.SquareRelativeLayout;

public class FxSquareLayout extends SquareRelativeLayout {

    public FxSquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FxSquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FxSquareLayout(Context context) {
        super(context);
    }

}

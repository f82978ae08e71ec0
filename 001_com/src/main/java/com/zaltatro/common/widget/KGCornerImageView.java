package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The corner-rounded image view that the player and list layouts name: it is the
 * RoundCornerImageView.
 */
public class KGCornerImageView extends RoundCornerImageView {

    public KGCornerImageView(Context context) {
        super(context);
    }

    public KGCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

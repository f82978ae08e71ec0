package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

/**
 * An icon with its count under a dynamic (comment, like, support): the icon can be switched, and
 * like state and tint follow SkinIconText.
 */
public class CommentIconText extends SkinIconText {

    public CommentIconText(Context context) {
        super(context);
    }

    public CommentIconText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentIconText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the icon left of the count, tinted for the current skin. */
    public void setDrawable(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        applySkin();
    }
}

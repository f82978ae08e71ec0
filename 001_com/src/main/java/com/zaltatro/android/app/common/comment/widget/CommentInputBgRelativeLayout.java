package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.common.comment.util.SkinColors;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class CommentInputBgRelativeLayout extends RelativeLayout implements SkinAware {

    private boolean skinEnabled = true;

    public CommentInputBgRelativeLayout(Context context) {
        this(context, null);
    }

    public CommentInputBgRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentInputBgRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // The background is applied here only when the view is inflated with attributes. Otherwise
        // it waits for applySkin.
        if (attrs != null) {
            if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false))
                skinEnabled = true;
            applySkin();
        }
    }

    @Override
    public void applySkin() {
        if (skinEnabled)
            setBackgroundDrawable(SkinColors.createLineDrawable(getContext()));
    }

    /**
     * Takes effect on the next applySkin call. The current background is not changed.
     */
    public void setSkinEnable(boolean enable) {
        skinEnabled = enable;
    }

}

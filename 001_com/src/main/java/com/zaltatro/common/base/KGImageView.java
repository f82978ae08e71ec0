package com.zaltatro.common.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The app's base ImageView, used in layouts and as the parent of its skinned image views.
 */
public class KGImageView extends ImageView {
    private int defaultImageResource;

    public KGImageView(Context context) {
        super(context);
    }

    public KGImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The image shown while none is set, and again whenever the image is cleared. */
    public void setDefaultImageResource(int resId) {
        defaultImageResource = resId;
        if (getDrawable() == null && resId != 0) {
            super.setImageResource(resId);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null && defaultImageResource != 0) {
            super.setImageResource(defaultImageResource);
        } else {
            super.setImageDrawable(drawable);
        }
    }

    /** Draws the given drawable behind the image. */
    public void setBackDrawableResouceId(int resId) {
        setBackgroundResource(resId);
    }
}

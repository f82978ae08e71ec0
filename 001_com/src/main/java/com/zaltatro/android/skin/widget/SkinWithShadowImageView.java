/*
 * An image view that can lay the black_40 colour over its drawn content, and that holds an integer
 * index for callers.
 */
package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.viper.R;

public class SkinWithShadowImageView extends KGImageView {
    public SkinWithShadowImageView(Context context) {
        super(context);
    }

    public SkinWithShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinWithShadowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean containsShadow = false;

    /**
     * Invalidates the view so the overlay appears or disappears on the next draw.
     */
    public void setContainsShasow(boolean containsShasow) {
        this.containsShadow = containsShasow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (containsShadow) {
            // Drawn after super.onDraw, so the colour fills the whole canvas on top of the image.
            canvas.drawColor(getContext().getResources().getColor(R.color.black_40));
        }
    }

    /**
     * Not read anywhere in this class; it is only stored for callers.
     */
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}

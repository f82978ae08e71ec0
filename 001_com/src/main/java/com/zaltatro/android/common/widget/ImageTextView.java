package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A badge that shows either a text (as a rank number) or an image (as the top ranks' medals):
 * setShowImage picks which.
 */
public class ImageTextView extends TextView {

    private Drawable image;
    private boolean showImage;

    public ImageTextView(Context context) {
        super(context);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResource(int resId) {
        image = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showImage && image != null) {
            int size = Math.min(getWidth(), getHeight());
            int left = (getWidth() - size) / 2;
            int top = (getHeight() - size) / 2;
            image.setBounds(left, top, left + size, top + size);
            image.draw(canvas);
        } else {
            super.onDraw(canvas);
        }
    }
}

package com.zaltatro.common.clicktrack;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * A click-count label added to a view's overlay. The bounds start at the view's origin, and the
 * label is drawn shifted by the offsets so it sits over the counted area of the view.
 */
class OverlayDrawable extends BitmapDrawable {
    private int offsetX;
    private int offsetY;

    public OverlayDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public void draw(Canvas canvas) {
        int save = canvas.save();
        canvas.translate(offsetX, offsetY);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}

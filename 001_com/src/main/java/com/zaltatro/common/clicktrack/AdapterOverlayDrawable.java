/*
 * Wraps an overlay bitmap for items inside an AdapterView, which reuses item views for other rows.
 * The bitmap is drawn only while the anchor view still sits at the recorded position; under any
 * other parent it is drawn unconditionally.
 */
package com.zaltatro.common.clicktrack;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class AdapterOverlayDrawable extends OverlayDrawable {
    private ViewGroup parent;
    private View anchorView;
    private int position;

    public AdapterOverlayDrawable(Resources res, Bitmap bitmap, ViewGroup parent, View anchorView, int position) {
        super(res, bitmap);
        this.parent = parent;
        this.anchorView = anchorView;
        this.position = position;
    }

    @Override
    public void draw(Canvas canvas) {
        if (parent instanceof AdapterView) {
            AdapterView adapterView = (AdapterView) parent;
            // If the recycled anchor now shows a different row, nothing is drawn, so the badge
            // does not appear on the wrong item.
            if (adapterView.getPositionForView(anchorView) == position) {
                super.draw(canvas);
            }
        } else {
            super.draw(canvas);
        }
    }
}

package com.zaltatro.android.app.slide;

import android.view.View;
import android.view.ViewGroup;

/**
 * The target WHAnim animates: ObjectAnimator calls setWidth or setHeight (by reflection, through
 * the "width" and "height" property names) with pixel values, which go into the view's layout
 * params.
 */
public class WHAnimFactory {
    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public void setWidth(int width) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        if (params != null) {
            params.width = width;
            view.requestLayout();
        }
    }

    public void setHeight(int height) {
        ViewGroup.LayoutParams params = view == null ? null : view.getLayoutParams();
        if (params != null) {
            params.height = height;
            view.requestLayout();
        }
    }
}

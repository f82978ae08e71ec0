package com.zaltatro.android.netmusic.radio.widget;

import android.view.View;

/**
 * A view's position on screen, as set and read by the sports graph's frame animation.
 */
public class ViewPropertyCompat {

    public static float getX(View view) {
        return view.getX();
    }

    public static void setX(View view, float x) {
        view.setX(x);
    }

    public static float getY(View view) {
        return view.getY();
    }

    public static void setY(View view, float y) {
        view.setY(y);
    }
}

package com.zaltatro.android.app.player.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * How the player's content card moves while the right menu card slides over it: position runs
 * from 0 (menu closed) to -1 (menu open); the content shrinks to 90% and fades to half.
 */
public class SwitchCardTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        float progress = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * progress;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * progress);
    }
}

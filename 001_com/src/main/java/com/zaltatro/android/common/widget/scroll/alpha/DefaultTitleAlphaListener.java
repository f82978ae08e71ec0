package com.zaltatro.android.common.widget.scroll.alpha;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;

/**
 * The plain title fade: the title takes the scroll fraction as its alpha and the background's
 * drawable follows it, so the bar shows as the header scrolls away.
 */
public class DefaultTitleAlphaListener implements TitleAlphaHelper.Effect {

    @Override
    public void apply(View targetView, View backgroundView, float fraction) {
        if (targetView != null) {
            targetView.setAlpha(fraction);
        }
        if (backgroundView != null && backgroundView != targetView) {
            Drawable background = backgroundView.getBackground();
            if (background != null) {
                background.mutate().setAlpha((int) (fraction * 255));
            }
        }
    }
}

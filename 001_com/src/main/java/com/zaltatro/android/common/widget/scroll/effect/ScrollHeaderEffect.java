package com.zaltatro.android.common.widget.scroll.effect;

import android.view.View;

import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;

/**
 * A page header's effect: the header fades out as the page scrolls up over it.
 */
public class ScrollHeaderEffect implements TitleAlphaHelper.Effect {

    @Override
    public void apply(View targetView, View backgroundView, float fraction) {
        if (targetView != null) {
            targetView.setAlpha(1f - fraction);
        }
    }
}

package com.zaltatro.android.common.widget.animation.effect;

import android.view.View;

import com.zaltatro.android.common.widget.animation.HeaderAnimator;

/** Fades a header's views out as the header scrolls away. */
public class FadeAnimation implements HeaderAnimator.Animation {

    @Override
    public void apply(View view, float progress) {
        view.setAlpha(1f - progress);
    }
}

package com.zaltatro.android.common.widget.fade.effect;

import android.view.View;

import com.zaltatro.android.common.widget.fade.FadeHelper;

/** The view fades out as the progress goes from 0 to 1. */
public class AlphaFadeEffect implements FadeHelper.FadeEffect {
    @Override
    public void apply(View view, float progress) {
        view.setAlpha(1f - progress);
    }
}

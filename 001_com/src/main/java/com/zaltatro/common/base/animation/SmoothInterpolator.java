package com.zaltatro.common.base.animation;

import android.view.animation.Interpolator;

/**
 * Eases in and out: f(t) = 3t² − 2t³, so a slide starts and ends at rest, with f(0.5) = 0.5.
 */
public class SmoothInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t * t * (3 - 2 * t);
    }
}

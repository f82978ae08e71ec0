/*
 * Animation curve 2t² − t: dips negative, is 0 at t=0.5 and 1 at t=1.
 */
package com.zaltatro.android.common.utils;

import android.view.animation.Interpolator;

class QuadraticInterpolator implements Interpolator {

    /*
     * 2t^2 - t
     */

    @Override
    public float getInterpolation(float t) {
        t *= 1.0F;
        return 2 * t * t - t;
    }
}

/*
 * A root container view that never animates: animateIn and animateOut throw IllegalStateException,
 * prepareAnimateIn does nothing, and isAnimationFirst reports false.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 重要的父类View
 */
public class FragmentViewHome extends FragmentViewBase {

    public FragmentViewHome(@NonNull Context context) {
    	super(context);
    }

    @Override
    public void animateIn(int height) {
        // Any caller that tries to move this container in or out gets an exception instead.
        throw new IllegalStateException("MainContainer doesn't have a enter animation");
    }

    @Override
    public void animateOut(FragmentViewBase in) {
        throw new IllegalStateException("MainContainer doesn't have a leave animation.");
    }

    @Override
    public void prepareAnimateIn(int height, int delay, Bundle bundle) {

    }

    @Override
    public boolean isAnimationFirst() {
        return false;
    }
}

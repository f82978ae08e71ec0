/*
 * Slides the view in horizontally without fading it. prepareAnimateIn offsets it to the right by
 * the given distance, and animateIn moves it back to zero while alpha stays as it is; every other
 * behaviour comes from the parent class.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

/**
 * 没有alpha的outFragmentView
 *
 */
public class FragmentViewNonAlpha extends FragmentViewNormal{
	
	FragmentViewNonAlpha(@NonNull Context context) {
		super(context);
	}
	
	@Override
	public void prepareAnimateIn(int height, int delay, Bundle bundle) {
        setTranslationX(height);
    }

    @Override
    public void animateIn(int height) {
        ViewPropertyAnimator animator = AnimationHelper.getInstance().animate(this);
        animator.translationX(0);
        animator.setDuration(animationDuration);
        setSwipeState(2, false); // animating -> 2
        // Depending on the helper's flag, either a posted runnable sets the swipe state back to 0
        // after animationDuration, or an EnterAnimatorListener is attached to the animator.
        if (AnimationHelper.getInstance().useDelayedCallback()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSwipeState(0, false);
                }
            }, animationDuration);
        } else {
            animator.setListener(new EnterAnimatorListener());
        }
    }
}

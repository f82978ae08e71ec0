/*
 * Gives the same slide-and-fade entry and slide-out exit as the plain variant, but on top of
 * FragmentViewSwipeBase3. prepareAnimateIn offsets and hides the view. animateIn brings
 * translationX to 0 and alpha to 1 while the swipe state is 2. animateOut translates the view by
 * its measured width and hands the incoming view to the leave listener.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

/**
 * 加入滑动关闭功能
 *
 */
public class FragmentViewNormal3 extends FragmentViewSwipeBase3 {

	public FragmentViewNormal3(@NonNull Context context) {
		super(context);
	}
	
	@Override
	public void prepareAnimateIn(int height, int delay, Bundle bundle) {
        setTranslationX(height);
        setAlpha(0f);
    }

    @Override
    public void animateIn(int height) {
        ViewPropertyAnimator animator = AnimationHelper.getInstance().animate(this);
        animator.translationX(0);
        animator.alpha(1);
        animator.setDuration(animationDuration);
        setSwipeState(2, false); // animating -> 2
        // With delayed callbacks, a posted runnable sets the state back to 0 after
        // animationDuration; otherwise an EnterAnimatorListener is set on the animator.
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

    @Override
    public void animateOut(FragmentViewBase in) {
        animate()
                .setDuration(animationDuration)
                .translationX(getMeasuredWidth())
                .setListener(new LeaveAnimatorListener(this, in));
    }

    @Override
	public boolean isAnimationFirst() {
		return false;
	}

}

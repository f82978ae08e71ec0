/*
 * Slides and fades the view in from the right, and slides it back out to the right.
 * prepareAnimateIn places it at the given offset with alpha 0. animateIn animates it to
 * translation 0 and alpha 1 over animationDuration. animateOut moves it by its measured width and
 * passes the incoming view to a LeaveAnimatorListener.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

/**
 * 有alpha的outFragmentView
 *
 */
public class FragmentViewNormal extends FragmentViewSwipeBase {

	FragmentViewNormal(@NonNull Context context) {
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
        // The swipe state stays 2 while the view moves. When the helper asks for delayed
        // callbacks, the runnable below sets it back to 0 after animationDuration.
        setSwipeState(2, false); // animating -> 2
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
        // Uses the view's own animate() rather than AnimationHelper. Translating by
        // getMeasuredWidth from translation 0 ends the view one full width to the right.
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

/*
 * Animates a page that swings in while rotated. prepareAnimateIn tilts it 45 degrees and shifts it
 * right by twice the given distance. animateIn turns and slides it back to zero, and animateOut
 * does the reverse using twice the view's width. scrollTo records the horizontal offset, and
 * getPercentOpen divides it by a range that onSizeChanged derives from the view's aspect ratio.
 */
package com.zaltatro.common.base.uiframe;

import android.os.Bundle;
import android.view.ViewPropertyAnimator;

/**
 * 正常模式下load view 的transition ui - playing fragment.
 */
public class FragmentViewPlayer extends FragmentViewSwipeBase {
	
	private int scrollOffset; // 用于计算percent
	private int rotationRange;
	
	protected FragmentViewPlayer() {
		super(null);
	}

	@Override
	public boolean isAnimationFirst() {
		return false;
	}

	@Override
	public void prepareAnimateIn(int height, int delay, Bundle bundle) {
		setRotation(45);
		setTranslationX(height << 1);
	}

	@Override
	public void animateIn(int height) {
		ViewPropertyAnimator animator = AnimationHelper.getInstance().animate(this);
		animator.rotation(0);
        animator.translationX(0);
        setSwipeState(2,false);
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
		setRotation(0);
		animate().setDuration(animationDuration)
				.rotation(45)
              	.translationX(getWidth() << 1)
				.setListener(new LeaveAnimatorListener(this, in));
	}
	
	@Override
	public void scrollTo(int tx, int ty) {
		super.scrollTo(tx, ty);
		scrollOffset = tx;
	}
	
	protected float getPercentOpen() {
        if (rotationRange == 0){
        	return 0.0F;
        }  
        return Math.abs((float) scrollOffset) / rotationRange;
    }
	
	 @Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero height would divide by zero, so the previous range is kept.
		if (h == 0) {
			return;
		}
	
        // Example: w 1080 and h 1920 give f1 = 1620 / 3840 ≈ 0.422, an angle of about 22.9
        // degrees, and d ≈ 0.254. rotationRange is then about 1080 / 0.254 ≈ 4249 when getWidth()
        // is 1080.
        float f1 = 1.5F * (float) w / (float) (h * 2);
        double degree = Math.toDegrees(Math.atan(f1));
        double d = degree / 90;
        rotationRange = (int) ((double) getWidth() / d + 0.5D);
	 }

}

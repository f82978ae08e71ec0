/*
 * Moves the page in and out vertically and tilts its drawing while it is swiped sideways.
 * prepareAnimateIn stores its delay argument as both the start and end Y offset and places the
 * view there. animateIn resets scrollY and animates translationY to 0 with SmoothInterpolator, and
 * animateOut returns the view to the stored offset over 600 ms. scrollTo records the X offset, and
 * dispatchDraw uses it to shift the children right and rotate them around the centre.
 */
package com.zaltatro.common.base.uiframe;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;

import com.zaltatro.common.base.animation.SmoothInterpolator;

/**
 * halfScreen内嵌模式下load view 的transition ui - playing fragment.
 */
public class FragmentViewPlayer3 extends FragmentViewNormal3 {

	private int translationStart; // 恢复translation的起始位置
	private int translationEnd; // 移除translation的终点位置

	private int scrollOffsetX; // 用于计算percent
	private int pageWidth = 0; // 用于计算percent

	FragmentViewPlayer3(@NonNull Context context) {
		super(context);
	}

	@Override
	public void prepareAnimateIn(int height, int delay, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The delay argument is applied as a pixel translation here, so the view leaves to the
		// same position it entered from.
		translationStart = delay;
		translationEnd = delay;
		setTranslationY(translationStart);

	}

	@Override
	public void animateIn(int height) {
		ViewPropertyAnimator animator = AnimationHelper.getInstance().animate(this);		
		setScrollY(0);
		animator.translationY(0);
		animator.setDuration(animationDuration);
        animator.setInterpolator(new SmoothInterpolator());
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
		animate().setDuration(600)
				.translationY(translationEnd)
				.setInterpolator(new SmoothInterpolator())
              	.setListener(new LeaveAnimatorListener(this, in));
	}

	@Override
	public void scrollTo(int tx, int ty) {
		super.scrollTo(tx, ty);
		scrollOffsetX = tx;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			canvas.save();
			// Example: a scrollOffsetX of -540 with pageWidth 2160 shifts the canvas 540 px right
			// and turns it 90 × 0.25 = 22.5 degrees about the centre.
			int offset = Math.abs(scrollOffsetX);
			canvas.translate(offset, 0);
			float r = 90 * getPercentOpen();
			canvas.rotate(r, getWidth() >>> 1, getHeight() >>> 1);
			super.dispatchDraw(canvas);
			canvas.restore();
		} catch (Exception e) {
			// skip
		}
	}

	protected float getPercentOpen() {
		if (pageWidth == 0)
			return 0;
		return Math.abs((float) scrollOffsetX) / pageWidth;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh) {
		super.onSizeChanged(width, height, oldw, oldh);
		if (height == 0) {
			return;
		}						
		// Uses the same formula as the plain player: the width-to-height ratio sets an angle, and
		// that angle's share of 90 degrees divides the width. A height of 0 leaves pageWidth
		// unchanged, so getPercentOpen keeps returning 0 until a real size arrives.
		final float marginLeft = 1.5f * (float) width / (float) (2 * height);
		final double retMargin = Math.toDegrees(Math
				.atan(marginLeft));
		final double ret = retMargin / 90;
		pageWidth = (int) ((double) (getWidth()) / ret + 0.5d);
	}

}

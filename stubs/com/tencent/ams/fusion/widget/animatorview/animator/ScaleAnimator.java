// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Canvas;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Scales the layer about its position, on each axis from one factor to another.
 */
public class ScaleAnimator extends Animator {
	private final float mFromScaleX;
	private final float mToScaleX;
	private final float mFromScaleY;
	private final float mToScaleY;

	public ScaleAnimator(AnimatorLayer animatorLayer, float fromScaleX, float toScaleX, float fromScaleY, float toScaleY) {
		super(animatorLayer);
		mFromScaleX = fromScaleX;
		mToScaleX = toScaleX;
		mFromScaleY = fromScaleY;
		mToScaleY = toScaleY;
	}

	@Override
	public void onAnimate(Canvas canvas, float progress) {
		canvas.scale(valueAt(mFromScaleX, mToScaleX, progress), valueAt(mFromScaleY, mToScaleY, progress),
				mAnimatorLayer.getX(), mAnimatorLayer.getY());
	}
}

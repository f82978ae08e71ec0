// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Canvas;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Turns the layer in its plane about its position, from one angle in degrees to another.
 */
public class RotationAnimator extends Animator {
	protected float mFromDegrees;
	protected float mToDegrees;

	public RotationAnimator(AnimatorLayer animatorLayer) {
		super(animatorLayer);
	}

	public void setRotationDegrees(float fromDegrees, float toDegrees) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
	}

	@Override
	public void onAnimate(Canvas canvas, float progress) {
		canvas.rotate(valueAt(mFromDegrees, mToDegrees, progress), mAnimatorLayer.getX(), mAnimatorLayer.getY());
	}
}

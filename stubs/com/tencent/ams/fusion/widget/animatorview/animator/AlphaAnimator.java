// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Canvas;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Fades the layer from one alpha to another.
 */
public class AlphaAnimator extends Animator {
	private final float mFromAlpha;
	private final float mToAlpha;

	public AlphaAnimator(AnimatorLayer animatorLayer, float fromAlpha, float toAlpha) {
		super(animatorLayer);
		mFromAlpha = fromAlpha;
		mToAlpha = toAlpha;
	}

	@Override
	public void onAnimate(Canvas canvas, float progress) {
		mAnimatorLayer.setAlpha(valueAt(mFromAlpha, mToAlpha, progress));
	}
}

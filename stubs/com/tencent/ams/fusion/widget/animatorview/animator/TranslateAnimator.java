// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Canvas;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Moves the layer by a translation in px that goes, on each axis, from one value to another.
 */
public class TranslateAnimator extends Animator {
	private final float mFromX;
	private final float mToX;
	private final float mFromY;
	private final float mToY;

	public TranslateAnimator(AnimatorLayer animatorLayer, float fromX, float toX, float fromY, float toY) {
		super(animatorLayer);
		mFromX = fromX;
		mToX = toX;
		mFromY = fromY;
		mToY = toY;
	}

	@Override
	public void onAnimate(Canvas canvas, float progress) {
		canvas.translate(valueAt(mFromX, mToX, progress), valueAt(mFromY, mToY, progress));
	}
}

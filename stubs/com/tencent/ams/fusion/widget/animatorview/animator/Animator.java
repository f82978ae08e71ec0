// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Canvas;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Animates one layer: at each frame it applies its change, at a progress from 0 to 1, to the
 * canvas the layer is then drawn on.
 */
public abstract class Animator {
	protected final AnimatorLayer mAnimatorLayer;

	public Animator(AnimatorLayer animatorLayer) {
		mAnimatorLayer = animatorLayer;
	}

	public abstract void onAnimate(Canvas canvas, float progress);

	protected static float valueAt(float from, float to, float progress) {
		return from + (to - from) * progress;
	}
}

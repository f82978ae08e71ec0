// Stand-in for the Mosaic dynamic ad JS engine (com.tencent.ams.mosaic.jsengine), which no registry serves: only the members this app calls. It evaluates no JS.
package com.tencent.ams.mosaic.jsengine.animation;

import com.tencent.ams.fusion.widget.animatorview.animator.Animator;
import com.tencent.ams.hippo.quickjs.android.JSContext;
import com.tencent.ams.mosaic.jsengine.animation.layer.Layer;

/**
 * The base of an animation built from JS, holding the JS context its values are read through.
 */
public abstract class AnimationBase {
	protected final JSContext mJSContext;

	public AnimationBase(JSContext context) {
		mJSContext = context;
	}

	/**
	 * Applies the common animation settings to a built animator. No JS sets any here (no
	 * duration, delay or repeat), so the animator keeps its own.
	 */
	protected void setAnimatorBaseParams(Animator animator, Layer layer) {
	}
}

// Stand-in for the Mosaic dynamic ad JS engine (com.tencent.ams.mosaic.jsengine), which no registry serves: only the members this app calls. It evaluates no JS.
package com.tencent.ams.mosaic.jsengine.animation.layer;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * A view element that JS animates, at a position in px. An anchor point left unset is
 * Float.MIN_VALUE.
 */
public class Layer {
	private final float mX;
	private final float mY;
	private final float mAnchorPointX;
	private final float mAnchorPointY;

	public Layer(float x, float y, float anchorPointX, float anchorPointY) {
		mX = x;
		mY = y;
		mAnchorPointX = anchorPointX;
		mAnchorPointY = anchorPointY;
	}

	/**
	 * The layer as the animator view draws it, at the same position.
	 */
	public AnimatorLayer getAnimatorLayer() {
		return new AnimatorLayer(mX, mY);
	}

	public float getAnchorPointX() {
		return mAnchorPointX;
	}

	public float getAnchorPointY() {
		return mAnchorPointY;
	}
}

// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.layer;

/**
 * One element drawn by an animator view, at a position in px and with an alpha from 0 to 1.
 */
public class AnimatorLayer {
	private final float mX;
	private final float mY;
	private float mAlpha = 1f;

	public AnimatorLayer(float x, float y) {
		mX = x;
		mY = y;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setAlpha(float alpha) {
		mAlpha = alpha;
	}
}

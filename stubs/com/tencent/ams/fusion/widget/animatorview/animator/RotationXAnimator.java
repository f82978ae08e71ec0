// Stand-in for the fusion animator-view widget (com.tencent.ams.fusion.widget.animatorview), which no registry serves: only the members this app calls, each animator doing its simple transform on a Canvas.
package com.tencent.ams.fusion.widget.animatorview.animator;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.tencent.ams.fusion.widget.animatorview.layer.AnimatorLayer;

/**
 * Turns the layer in 3D about the X axis through its position, from one angle in degrees to another.
 */
public class RotationXAnimator extends RotationAnimator {
	private final Camera mCamera = new Camera();
	private final Matrix mMatrix = new Matrix();

	public RotationXAnimator(AnimatorLayer animatorLayer) {
		super(animatorLayer);
	}

	@Override
	public void onAnimate(Canvas canvas, float progress) {
		mCamera.save();
		mCamera.rotateX(valueAt(mFromDegrees, mToDegrees, progress));
		mCamera.getMatrix(mMatrix);
		mCamera.restore();
		mMatrix.preTranslate(-mAnimatorLayer.getX(), -mAnimatorLayer.getY());
		mMatrix.postTranslate(mAnimatorLayer.getX(), mAnimatorLayer.getY());
		canvas.concat(mMatrix);
	}
}

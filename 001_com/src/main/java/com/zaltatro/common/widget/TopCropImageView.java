/*
 * Image view that scales its drawable uniformly to the view's width from the top-left corner, so
 * any height beyond the view is cut off at the bottom. Every constructor sets the MATRIX scale
 * type because the image matrix only takes effect under it.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 只显示图片的上部(水平方向缩放仍然是FIT)
 */
public class TopCropImageView extends ImageView {

	public TopCropImageView(Context context) {
		super(context);
		this.setScaleType(ScaleType.MATRIX);
	}

	public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setScaleType(ScaleType.MATRIX);
	}

	public TopCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScaleType(ScaleType.MATRIX);
	}

	private void applyTopCrop() {
		if (getDrawable() != null) {
			Matrix matrix = getImageMatrix();
			float scale;
			// 按宽度等比缩放，以左上角为原点，只保留图片上部
			scale = (float) getWidth() / (float) getDrawable().getIntrinsicWidth();
			matrix.setScale(scale, scale, 0, 0);
			setImageMatrix(matrix);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		boolean update = getDrawable() != drawable;
		super.setImageDrawable(drawable);
		if (update) {
			applyTopCrop();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			applyTopCrop();
		}
	}

	/**
	 * When applyTopCrop runs here, getWidth() still gives the old frame. The crop in onLayout
	 * repeats once the new width is set.
	 */
	@Override
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// The ImageView invokes this function so that we can capture
		// the new dimensions and reapply our full crop.
		applyTopCrop();
		return super.setFrame(left, top, right, bottom);
	}
}

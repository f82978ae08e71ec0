/*
 * Image view measured with the width spec for its height too, so height is limited the same way as
 * width. With an exact width spec, both sides come out at that width.
 */
package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

	public SquareImageView(Context context, AttributeSet params, int defInt) {
		super(context, params, defInt);
	}

	public SquareImageView(Context context, AttributeSet params) {
		super(context, params);
	}

	public SquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = getMeasuredWidth();

		setMeasuredDimension(measuredWidth, measuredWidth);

		// the width spec is used for both dimensions to keep the view square
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}

/*
 * LinearLayout that gets a transparent background with a 1 dp blue outline and 17.5 dp corners,
 * and clips its children to a pill shape. Every constructor installs the background. dispatchDraw
 * clips only the children, because the background is drawn before dispatchDraw runs.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.common.utils.DisplayUtils;

public class RectLinearLayout extends LinearLayout {

	public RectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initBackground();
	}

	private void initBackground() {
		// On releases from 11 up to but not including 19, the view uses a software layer so the
		// clipPath in dispatchDraw is drawn in software; setLayerType does not exist below 11.
		if (Build.VERSION.SDK_INT < 19) {
			if (Build.VERSION.SDK_INT >= 11) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
		int bg_r = DisplayUtils.dip2px(getContext(), 17.5f);
		GradientDrawable focusMode = new GradientDrawable();
		focusMode.setShape(GradientDrawable.RECTANGLE);
		focusMode.setCornerRadius(bg_r);
		focusMode.setColor(Color.TRANSPARENT);
		focusMode.setStroke(DisplayUtils.dip2px(getContext(), 1.0f), Color.parseColor("#0091ff"));
		setBackgroundDrawable(focusMode);
	}

	public RectLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBackground();
	}

	public RectLinearLayout(Context context) {
		super(context);
		initBackground();
	}

	float cornerRadius;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The radius is half the measured height and is recomputed on every draw, so a 70 px tall
		// layout gets a radius of 35 and fully round ends.
		cornerRadius = getMeasuredHeight() / 2.f;
		RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		Path path = new Path();
		path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
		// The clip must be set before super.dispatchDraw so that each child is drawn inside the
		// rounded path.
		canvas.clipPath(path);
		super.dispatchDraw(canvas);
	}

}

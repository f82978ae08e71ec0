/*
 * A text view that draws its text with a vertical gradient between two fixed colors by setting a
 * LinearGradient shader on its text paint.
 */
package com.zaltatro.android.app.player.runmode.player.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.runmode.common.CustomFontTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DeviceUtils;

public class RunModePlayerDistanceTextView extends CustomFontTextView {

	/**
	 * The gradient runs down the y axis from 0 to 115 dp, converted to pixels with the application
	 * context. CLAMP keeps the end color for any text drawn below that height.
	 */
	Shader gradient = new LinearGradient(0, 0, 0, DeviceUtils.dpToPx(KGCommonApplication.getContext(), 115f), 0xFF39B7DB, 0xFF4D69F8, Shader.TileMode.CLAMP);

	public RunModePlayerDistanceTextView(Context context) {
		super(context);
		getPaint().setShader(gradient);
	}

	public RunModePlayerDistanceTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Applies the shader before the first draw.
		getPaint().setShader(gradient);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shader is set again after each draw, so the next draw still uses the gradient even
		// if the paint's shader was changed in between.
		getPaint().setShader(gradient);
	}
}

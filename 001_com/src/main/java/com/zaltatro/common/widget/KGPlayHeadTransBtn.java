/*
 * Draws a filled oval in the skin's COMMON_WIDGET color behind the image. While pressed, it adds a
 * black oval on top at alpha 76 of 255, about 30%. setPressed invalidates so the overlay appears
 * and disappears, and applySkin refreshes the fill color.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGPlayHeadTransBtn extends ImageView implements SkinAware {
	private Paint fillPaint;
	private Paint pressedPaint;
	private RectF bounds;

	public KGPlayHeadTransBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the will-not-draw flag so onDraw always runs and paints the background oval.
		setWillNotDraw(false);
		bounds = new RectF();
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));

		pressedPaint = new Paint();
		pressedPaint.setAntiAlias(true);

		pressedPaint.setColor(0xff000000);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		int width = getWidth();
		int height = getHeight();
		bounds.set(0, 0, width, height);
		// A full 360-degree arc with useCenter true fills an oval across the bounds, which is a
		// circle when the view is square.
		canvas.drawArc(bounds, 0, 360, true, fillPaint);
		super.onDraw(canvas);
		int pressedAlpha = 76;
		if (isPressed()) {
			// The layer is composited at 76/255 opacity, so the opaque black oval shows as a light
			// shade; restore pops that layer.
			canvas.saveLayerAlpha(bounds, pressedAlpha, Canvas.ALL_SAVE_FLAG);
			canvas.drawArc(bounds, 0, 360, true, pressedPaint);
			canvas.restore();
		}
		// Matches the save at the start of onDraw.
		canvas.restore();
	}

	@Override
	public void applySkin() {
		fillPaint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
		invalidate();
	}
}

/*
 * Draws an ImageView clipped to a rounded rectangle, where each corner can have its own radius.
 * The radii are read from XML. A corner left at 0 falls back to the shared radius attribute.
 * onLayout caches the view size, and onDraw builds the clip path from those cached values and the
 * radii before the image itself is drawn.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.base.KGImageView;

public class RoundCornerImageView extends KGImageView {

	/**
	 * All radii are in pixels. defaultRadius stays 0 and serves both as the attribute default and
	 * as the marker for "use radius".
	 */
	private int radius, leftTopRadius, rightTopRadius, rightBottomRadius,
			leftBottomRadius, defaultRadius = 0;
	private float viewWidth, viewHeight;

	public RoundCornerImageView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	public RoundCornerImageView(Context context) {
		this(context, null);
		initAttributes(context, null);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		// Canvas.clipPath is not supported by hardware acceleration before API 18, so older
		// devices draw this view in software.
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		TypedArray ta = context.obtainStyledAttributes(attrs,
				ResourceIds.styleable.RoundCornerImageView);

		radius = ta.getDimensionPixelOffset(
				ResourceIds.styleable.RoundCornerImageView_rciv_radius, defaultRadius);

		leftTopRadius = ta
				.getDimensionPixelOffset(
						ResourceIds.styleable.RoundCornerImageView_rciv_left_top_radius,
						defaultRadius);
		rightTopRadius = ta
				.getDimensionPixelOffset(
						ResourceIds.styleable.RoundCornerImageView_rciv_right_top_radius,
						defaultRadius);
		rightBottomRadius = ta
				.getDimensionPixelOffset(
						ResourceIds.styleable.RoundCornerImageView_rciv_right_bottom_radius,
						defaultRadius);
		leftBottomRadius = ta
				.getDimensionPixelOffset(
						ResourceIds.styleable.RoundCornerImageView_rciv_left_bottom_radius,
						defaultRadius);

		// Example: radius 8 and left-top 16 with no other corner attributes gives left-top 16 and
		// the other three corners 8. A corner set explicitly to 0 also takes radius.
		if (defaultRadius == leftTopRadius) {
			leftTopRadius = radius;
		}
		if (defaultRadius == rightTopRadius) {
			rightTopRadius = radius;
		}
		if (defaultRadius == rightBottomRadius) {
			rightBottomRadius = radius;
		}
		if (defaultRadius == leftBottomRadius) {
			leftBottomRadius = radius;
		}

		ta.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = getWidth();
		viewHeight = getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The two radii on each edge must fit along that edge. With corners 16, 8, 8, 8, the view
		// needs at least 24px of width and 24px of height. A smaller view is drawn unclipped.
		int maxWidth = Math.max(leftTopRadius, leftBottomRadius)
				+ Math.max(rightTopRadius, rightBottomRadius);

		int maxHeight = Math.max(leftTopRadius, rightTopRadius)
				+ Math.max(leftBottomRadius, rightBottomRadius);

		if (viewWidth >= maxWidth && viewHeight >= maxHeight) {
			Path path = new Path();
			// Traced clockwise from the top edge. Each quadTo uses the real corner as its control
			// point, which bends the path into a curve rather than a true circular arc.
			path.moveTo(leftTopRadius, 0); // left-top
			path.lineTo(viewWidth - rightTopRadius, 0); // right-top
			path.quadTo(viewWidth, 0, viewWidth, rightTopRadius);
			path.lineTo(viewWidth, viewHeight - rightBottomRadius); // right-bottom
																	// line
			path.quadTo(viewWidth, viewHeight, viewWidth - rightBottomRadius,
					viewHeight);
			path.lineTo(leftBottomRadius, viewHeight); // left-bottom line
			path.quadTo(0, viewHeight, 0, viewHeight - leftBottomRadius);
			path.lineTo(0, leftTopRadius);
			path.quadTo(0, 0, leftTopRadius, 0);

			// Clipping before super.onDraw limits the image to the rounded shape. It does not
			// apply to anything drawn outside onDraw.
			canvas.clipPath(path);
		}

		super.onDraw(canvas);
	}

}

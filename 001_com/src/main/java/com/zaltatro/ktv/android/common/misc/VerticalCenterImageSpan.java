/*
 * An ImageSpan whose bitmap is scaled to the text's font height, keeping its aspect ratio, and
 * drawn in line with the text. getSize sets the drawable's bounds, and draw then uses those bounds
 * to place the image, so the layout pass that calls getSize must run before draw.
 */
package com.zaltatro.ktv.android.common.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.zaltatro.common.utils.DebugLog;

/**
 * 图片高度与字号一致并与文字对齐的ImageSpan
 */
public class VerticalCenterImageSpan extends ImageSpan {
	public VerticalCenterImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	/**
	 * 等比缩放图片，使其高和字号一致
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();

		Rect bounds = d.getBounds();
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Font height is descent minus ascent, since ascent is negative.
		int fontSize = (int) (fontMetrics.descent - fontMetrics.ascent);
		int imgHeight = d.getIntrinsicHeight();
		int imgWidth = d.getIntrinsicWidth();
		// A non-positive intrinsic height would divide by zero below, so the existing bounds width
		// is returned unscaled.
		if (imgHeight <= 0) {
			if (DebugLog.enabled) {
				DebugLog.log("VerticalCenterImageSpan", "VerticalCenterImageSpan bitmapHeight <= 0");
			}
			return bounds.right;
		}
		// With fontSize 40 and a 100x50 image, the width becomes 40 * 100 / 50 = 80.
		int newWidth = fontSize * imgWidth / imgHeight;
		// These bounds persist on the drawable, and draw reads bounds.bottom, which equals
		// fontSize.
		bounds.set(0, 0, newWidth, fontSize);

		// Copying the paint's own metrics keeps the line height the same as plain text.
		if (fm != null) {
			fm.ascent = (int) fontMetrics.ascent;
			fm.descent = (int) fontMetrics.descent;
			fm.top = (int) fontMetrics.top;
			fm.bottom = (int) fontMetrics.bottom;
		}

		return bounds.width();
	}

	/**
	 * 居中放置
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable d = getDrawable();
		canvas.save();
		int drawableY = 0;
		Paint.FontMetrics fmPaint = paint.getFontMetrics();
		// Puts the image bottom at baseline plus descent, so its top lands at baseline plus ascent
		// and the image covers the text height.
		drawableY = (y + (int) fmPaint.descent) - d.getBounds().bottom;

		// With ALIGN_BASELINE the image is raised by a further descent so its bottom sits closer
		// to the baseline.
		canvas.translate(x, mVerticalAlignment == ALIGN_BASELINE ? drawableY - paint.getFontMetricsInt().descent : drawableY);
		d.draw(canvas);
		canvas.restore();
	}
}

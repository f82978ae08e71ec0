/*
 * An ImageSpan that centers its drawable vertically on the line, both in the line metrics it
 * reports and in where it draws.
 */
package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {
	public CenteredImageSpan(Drawable b) {
		super(b);
	}

	public CenteredImageSpan(Context context, Bitmap b) {
		super(context, b);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		Drawable d = getDrawable();
		Rect rect = d.getBounds();

		// Rewrites the metrics so the span is as tall as the text, centered on the drawable: text
		// 40 and drawable 20 give offset 10, ascent -30 and descent 10. The reported width is the
		// drawable's right bound.
		if (fm != null) {
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int textFontHeight = (pfm.bottom - pfm.top);
			int drawableHeight = (rect.bottom - rect.top);
			int offsetHeight = (textFontHeight / 2 - drawableHeight / 2);
			fm.ascent = -(drawableHeight / 2 + textFontHeight / 2);
			fm.top = fm.ascent;
			fm.descent = offsetHeight;
			fm.bottom = offsetHeight;
		}

		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();

		int transY = 0;
		// Places the drawable half the leftover line height below top: top 0, bottom 40 and bounds
		// bottom 20 give 10, which is then translated to 11.
		transY = ((bottom - top) - b.getBounds().bottom) / 2 + top;
		canvas.translate(x, transY + 1); // 額外下移 1 像素
		b.draw(canvas);
		canvas.restore();
	}

}

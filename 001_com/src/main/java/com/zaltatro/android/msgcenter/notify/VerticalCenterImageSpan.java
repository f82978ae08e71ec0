/*
 * Draws an image span centred vertically on the text line, keeping its drawable in a weak
 * reference so it is fetched again only after being collected.
 */
package com.zaltatro.android.msgcenter.notify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

class VerticalCenterImageSpan extends ImageSpan {

    private WeakReference<Drawable> cachedDrawable;

    public VerticalCenterImageSpan(Context context,Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = loadDrawable();
        // Saving and restoring keeps the translate from shifting later drawing on this canvas.
        canvas.save();
        // centre the drawable vertically on the text line
        float transY;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        float fontTextHeight = metrics.bottom - metrics.top;
        float drawableHeight = drawable.getBounds().bottom - drawable.getBounds().top;
        // Example: top -20, bottom 5, baseline y 100 and a 10-pixel image give 5+100-12.5-5 =
        // 87.5, which centres the image on 92.5.
        transY = metrics.bottom + y - fontTextHeight / 2 - drawableHeight / 2;
        // A negative result is clamped, so the image never starts above the canvas top.
        if (transY < 0) {
            transY = 0;
        }
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (cachedDrawable != null) {
            drawable = cachedDrawable.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<>(drawable);
        }
        return drawable;
    }
}

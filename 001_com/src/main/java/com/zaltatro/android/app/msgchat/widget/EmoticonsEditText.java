/*
 * Extends the emoticon edit text with a text-change callback and font metric helpers.
 * onTextChanged forwards every edit to one optional listener after the base handling.
 * getFontHeight and getFontMetricsInt expose the paint's measurements. The logging methods write
 * font metrics to DebugLog when debugging is on, both at construction with attributes and on every
 * draw.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;

import com.zaltatro.common.utils.DebugLog;

public class EmoticonsEditText extends EmotionsEditTextBase {
    /**
     * Holds a single listener set through setOnTextChangedInterface. Each call replaces the
     * previous listener, and null disables the callback.
     */
    EmoticonsEditText.OnTextChangedListener onTextChangedListener;

    public EmoticonsEditText(final Context context, final AttributeSet attrs,
                             final int defStyle) {
        super(context, attrs, defStyle);
        logFontMetrics();
    }

    public EmoticonsEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        logFontMetrics();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (onTextChangedListener != null) {
            onTextChangedListener.onTextChanged(text, start, lengthBefore, lengthAfter);
        }
    }

    public interface OnTextChangedListener {
        void onTextChanged(final CharSequence s, final int start, final int before, final int count);
    }

    /**
     * Unlike the other two constructors, this one does not log font metrics.
     */
    public EmoticonsEditText(Context context) {
        super(context);
    }

    public int getFontHeight() {
        final FontMetrics fm = getPaint().getFontMetrics();
        // Measures the full font extent from top to bottom, rounded up. For example, top -22.4 and
        // bottom 5.6 give ceil(28.0) = 28.
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    public FontMetricsInt getFontMetricsInt() {

        return getPaint().getFontMetricsInt();

    }

    public void setOnTextChangedInterface(EmoticonsEditText.OnTextChangedListener listener) {
        this.onTextChangedListener = listener;
    }

    public void logFontMetrics() {
        Paint paint = getPaint();

        FontMetricsInt FontMetrics = paint.getFontMetricsInt();
        if (DebugLog.isDebug) {
            DebugLog.e("getFontMetrics", "EmoticonsEditText FontMetrics:" + FontMetrics.toString());
        }

        if (DebugLog.isDebug) {
            DebugLog.e("getFontMetrics", "EmoticonsEditText getFontSpacing:" + paint.getFontSpacing());
        }
    }

    public void logTag(String tag) {
        if (DebugLog.isDebug) {
            DebugLog.e("getFontMetrics", "tag:" + tag);
        }
        logFontMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after every draw, so with debug on each frame logs the tag plus two metric lines.
        logTag("EmoticonsEditText onDraw->");
    }
}

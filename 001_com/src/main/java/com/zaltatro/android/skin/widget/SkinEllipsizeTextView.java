package com.zaltatro.android.skin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * One line of text in the skin's primary text colour, cut with an ellipsis at the given maximum
 * width.
 */
public class SkinEllipsizeTextView extends View {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String textStr = "";
    private int maxWidth = Integer.MAX_VALUE;

    public SkinEllipsizeTextView(Context context) {
        this(context, null);
    }

    public SkinEllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        paint.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }

    public void setmMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        requestLayout();
    }

    public void setmTextStr(String text) {
        textStr = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** The height of one line of the text. */
    public float getmTextHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    private CharSequence shownText() {
        return TextUtils.ellipsize(textStr, paint, maxWidth, TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(paint.measureText(shownText().toString()));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize((int) Math.ceil(getmTextHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = shownText();
        canvas.drawText(text, 0, text.length(), 0, -paint.getFontMetrics().ascent, paint);
    }
}

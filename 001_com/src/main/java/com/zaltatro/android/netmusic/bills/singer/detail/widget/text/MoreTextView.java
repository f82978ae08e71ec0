/*
 * Shows one line of text cut to the view's width with a trailing "..." when it does not fit.
 * setTextMore stores the string and requests layout. onLayout computes the cut through
 * TextEllipsizer and a centred baseline, and onDraw paints the result, so a new cut appears only
 * after a layout pass.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.utils.StringUtils;

public class MoreTextView extends TextView {

    private String text;
    private TextEllipsizer.EllipsizeResult ellipsized;
    private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    private float baseline;

    public MoreTextView(Context context) {
        super(context);
        init();
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoreTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void setTextMore(String text) {
        this.text = text;
        // Clearing the old result makes onDraw fall back to normal drawing; non-empty text keeps
        // the old result until onLayout replaces it.
        if(StringUtils.isEmpty(text)){
            ellipsized = null;
        }
        setText(this.text);
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(getMeasuredHeight()>0&&getMeasuredWidth()>0&&getPaint()!=null&&!StringUtils.isEmpty(text)){
            ellipsized = TextEllipsizer.ellipsize(getPaint(),text,getMeasuredWidth(),getPaint().measureText("..."));
            getPaint().getFontMetrics(fontMetrics);
            // Centres the text vertically using an integer half height, e.g. height 40, ascent
            // -30, descent 8 gives 20 + 11 = 31.
            baseline = getMeasuredHeight()/2 - (fontMetrics.descent + fontMetrics.ascent) / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(ellipsized!=null){
            // Draws the cut prefix plus "..." at x 0 on the shared baseline instead of using
            // TextView's own drawing.
            if(ellipsized.truncated&&ellipsized.text!=null){
                canvas.drawText(ellipsized.text.toString() + "...", 0, baseline, getPaint());
            }else{
                super.onDraw(canvas);
            }
        }else{
            super.onDraw(canvas);
        }
    }
}

/*
 * Makes ClickListenerSpan regions in the view's text clickable by handling touches itself.
 * onTouchEvent maps each touch to a span via findSpanAt and remembers the span hit on press in
 * pressedSpan. It drops that span if the finger moves off, and calls its onClick on release only
 * if the release lands on the same span.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.android.netmusic.search.util.ClickListenerSpan;

public class SpanTouchTextView extends TextView {

    /**
     * Span under the current press; null when no press is active or the press was cancelled.
     */
    private ClickListenerSpan pressedSpan;

    public SpanTouchTextView(Context context) {
        super(context);
        init();
    }

    public SpanTouchTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpanTouchTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
    }

    /**
     * 只处理落在ClickListenerSpan上的触摸事件，抬起时仍在同一个span上才响应点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        CharSequence text = getText();
        if (text != null) {
            int length = text.length();
            // Plain or empty text is not consumed, so touches pass through to other handlers.
            if (length > 0 && text instanceof Spanned) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // 按下时，记录按下的span
                    ClickListenerSpan span = findSpanAt(this, (Spanned) text, event);
                    // Returning false on a press outside any span declines the gesture, so this
                    // view receives no further events for it.
                    if (span == null)
                        return false;

                    pressedSpan = span;
                    // Re-applies the same text so the view redraws for the new press state.
                    setText(text);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // 移动时，判断当前是否还在span上。
                    ClickListenerSpan span = findSpanAt(this, (Spanned) text, event);
                    // Leaving the pressed span cancels the click for this gesture; moving back
                    // onto it later does not restore it.
                    if (pressedSpan != null && span != pressedSpan) {
                        setText(text);
                        pressedSpan = null;
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    ClickListenerSpan span = findSpanAt(this, (Spanned) text, event);
                    if (pressedSpan == null || span != pressedSpan) {
                        return false;
                    } else {
                        pressedSpan.onClick(this);
                        setText(text);
                        pressedSpan = null;
                    }
                } else {
                    // Cancel and any other action end the press without a click.
                    if (pressedSpan != null) {
                        setText(text);
                    }
                    pressedSpan = null;
                }

                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    private ClickListenerSpan findSpanAt(TextView widget, Spanned m, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts view coordinates to layout coordinates, e.g. a touch at x 50 with 10 px total
        // left padding and scroll 0 becomes 40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // When several spans overlap the offset, only the first one found is used.
        ClickListenerSpan[] links = m.getSpans(off, off, ClickListenerSpan.class);
        if (links.length > 0)
            return links[0];
        else
            return null;
    }
}

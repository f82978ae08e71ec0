/*
 * Replaces LinkMovementMethod's touch handling for comment text so that span types with their own
 * touch logic get the events. Each touch is converted to a character offset and the matching span
 * gets the event. Its range is selected on ACTION_DOWN to show the press, and it is clicked on
 * ACTION_UP. A handled touch returns true so the TextView consumes it, while a touch on no
 * recognized span clears the selection and goes to the superclass. One shared instance is returned
 * by getInstance.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Routes touches to the span under the finger in fixed priority: TouchableSpan, then
 * ClickableBitmapSpan, then any ClickableSpan. When several match, only the first found is used.
 */
public class CommentLinkMovementMethod extends LinkMovementMethod {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile CommentLinkMovementMethod instance;

    public static CommentLinkMovementMethod getInstance() {
        if (instance == null) {
            synchronized (CommentLinkMovementMethod.class) {
                if (instance == null) {
                    instance = new CommentLinkMovementMethod();
                }
            }
        }
        return instance;
    }

    /**
     * 处理触屏事件
     *
     * @param widget 显示内容View
     * @param buffer 内容
     */
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        //x,y是相对于控件左上角坐标，要转化为相对于文字左上角坐标
        x += widget.getScrollX();
        // Example: a touch at x = 100 in a TextView with 16 px total left padding and scrollX 40
        // becomes 100 - 16 + 40 = 124 in layout coordinates.
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        //获取当前点击行
        int line = layout.getLineForVertical(y);
        // Offset of the character nearest the touch on that line; the span queries below match
        // spans that cover this offset.
        int off = layout.getOffsetForHorizontal(line, x);

        //先处理TouchableSpan
        TouchableSpan[] commentLinks = buffer.getSpans(off, off, TouchableSpan.class);
        if (commentLinks.length != 0) {//找到当前点击的span
            // Every action is forwarded here, so the span sees MOVE and CANCEL as well as DOWN and
            // UP.
            commentLinks[0].onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                commentLinks[0].performClick();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Selection.setSelection(buffer,
                        buffer.getSpanStart(commentLinks[0]),
                        buffer.getSpanEnd(commentLinks[0]));
            }
            return true;
        } else {
            //点击的span不是TouchableSpan，将光标清零
            Selection.removeSelection(buffer);
            //处理bitmap事件
            ClickableBitmapSpan[] bitmapSpans = buffer.getSpans(off, off, ClickableBitmapSpan.class);
            // The selection cleared just above may have been set by an earlier DOWN on another
            // span; a bitmap span found here sets its own again on DOWN.
            if (bitmapSpans.length != 0) {//找到当前点击的span
                // handleTouch updates the pressed alpha and invalidates the widget; the click
                // itself is sent separately on UP.
                bitmapSpans[0].handleTouch(event, widget);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    bitmapSpans[0].onClick(widget);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(bitmapSpans[0]),
                            buffer.getSpanEnd(bitmapSpans[0]));
                }
                return true;
            } else {
                //点击的span不是ClickableBitmapSpan，将光标清零
                Selection.removeSelection(buffer);

                //处理其他ClickableSpan
                ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
                if (spans.length != 0) {//找到当前点击的span

                    // Plain ClickableSpans get only the click on UP; other actions only set the
                    // selection (DOWN) or are consumed.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer, buffer.getSpanStart(spans[0]), buffer.getSpanEnd(spans[0]));
                    }
                    return true;
                } else {
                    //点击的span不是识别的span，将光标清零
                    Selection.removeSelection(buffer);
                    // With no matching span, the event falls back to LinkMovementMethod's default
                    // handling.
                    return super.onTouchEvent(widget, buffer, event);
                }
            }
        }
    }
}

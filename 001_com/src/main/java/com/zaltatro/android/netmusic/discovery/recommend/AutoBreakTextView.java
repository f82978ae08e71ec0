package com.zaltatro.android.netmusic.discovery.recommend;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text limited to its maxLines that says when a text does not fit: a text set with
 * setBreakText(text, false) is laid out, and the listener gets the part that fits, leaving room
 * on the last line for "...", and whether the text was cut. Text set with setBreakText(text,
 * true) is shown as it is.
 */
public class AutoBreakTextView extends TextView {
    /** What the listener adds after a cut text: the ellipsis and the room for its icon. */
    private static final String CUT_SUFFIX = "...  ";

    public interface OnTextLineChangedListener {
        void onTextLineChanged(String text, boolean cut);
    }

    private OnTextLineChangedListener textLineChangedListener;

    public AutoBreakTextView(Context context) {
        super(context);
    }

    public AutoBreakTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoBreakTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTextlineChanged(OnTextLineChangedListener listener) {
        this.textLineChangedListener = listener;
    }

    public void setBreakText(final CharSequence text, boolean broken) {
        setText(text);
        if (broken || textLineChangedListener == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                checkBreak(text == null ? "" : text.toString());
            }
        });
    }

    private void checkBreak(String text) {
        Layout layout = getLayout();
        if (layout == null || textLineChangedListener == null) {
            return;
        }
        int lastLine = Math.min(layout.getLineCount(),
                getMaxLines() > 0 ? getMaxLines() : Integer.MAX_VALUE) - 1;
        int end = lastLine < 0 ? 0 : layout.getLineEnd(lastLine);
        if (end >= text.length()) {
            textLineChangedListener.onTextLineChanged(text, false);
            return;
        }
        int lastStart = layout.getLineStart(lastLine);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float suffixWidth = getPaint().measureText(CUT_SUFFIX);
        while (end > lastStart && getPaint().measureText(text, lastStart, end) + suffixWidth > width) {
            end--;
        }
        textLineChangedListener.onTextLineChanged(text.substring(0, end), true);
    }
}

/*
 * Adds a size-change callback to an EditText and guards three entry points against the span bug
 * described below by falling back to plain text. The listener fires only on resizes after the
 * first layout.
 */
package com.zaltatro.android.app.msgchat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edit text that shows emoticon spans. Span layout bugs on some devices throw
 * ArrayIndexOutOfBoundsException from measure, gravity and setText; each is retried with the plain
 * text.
 */
public class EmotionsEditTextBase extends EditText {

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    /**
     * Holds a single listener, replaced by each setter call; null means no callback.
     */
    protected EmotionsEditTextBase.OnSizeChangedListener onSizeChangedListener;

    public void setOnSizeChangedListener(EmotionsEditTextBase.OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    public EmotionsEditTextBase(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmotionsEditTextBase(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionsEditTextBase(Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Replacing the text with its String form drops every span, so the second measure runs
            // on plain characters. If that measure throws again, the exception propagates.
            setText(getText().toString());
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException exception) {
            setText(getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException exception) {
            // The one-argument form calls back into this override with a String, which carries no
            // spans.
            setText(text.toString());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the callback skips the initial sizing and reports only
        // later resizes.
        if (oldh > 0 && onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged();
        }
    }
}

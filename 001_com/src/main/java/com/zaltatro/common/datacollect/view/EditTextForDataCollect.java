package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.common.datacollect.view.keyboard.KeyboardWatcher;

/**
 * Attaches a KeyboardWatcher to this field; it starts after every layout pass and is stopped
 * when the view leaves its window.
 */
public abstract class EditTextForDataCollect extends EditText {
    private KeyboardWatcher collector;

    public EditTextForDataCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCollector(context);
    }

    public EditTextForDataCollect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCollector(context);
    }

    private void initCollector(Context context) {
        collector = new KeyboardWatcher(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so start() sees the bounds set by this layout pass.
        super.onLayout(changed, left, top, right, bottom);
        if (collector != null) {
            collector.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (collector != null) {
            collector.stop();
        }
    }
}

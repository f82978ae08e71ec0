package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zaltatro.common.datacollect.view.collect.ViewDataCollector;

/**
 * Attaches a ViewDataCollector to this field; it collects after every layout pass and is released
 * when the view leaves its window.
 */
public abstract class EditTextForDataCollect extends EditText {
    private ViewDataCollector collector;

    public EditTextForDataCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCollector(context);
    }

    public EditTextForDataCollect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCollector(context);
    }

    private void initCollector(Context context) {
        collector = new ViewDataCollector(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first so collect() sees the bounds set by this layout pass.
        super.onLayout(changed, left, top, right, bottom);
        if (collector != null) {
            collector.collect();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (collector != null) {
            collector.release();
        }
    }
}

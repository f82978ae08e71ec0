/*
 * An abstract AutoCompleteTextView that owns a KeyboardWatcher for its whole life. Every
 * constructor creates the watcher, each layout pass calls start() on it, and detaching from the
 * window calls stop().
 */
package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zaltatro.common.datacollect.view.keyboard.KeyboardWatcher;

public abstract class AutoCompleteTextViewForDataCollect extends AutoCompleteTextView {
    private KeyboardWatcher assistant;

    public AutoCompleteTextViewForDataCollect(Context context) {
        super(context);
        initAssistant(context);
    }
    public AutoCompleteTextViewForDataCollect(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAssistant(context);
    }
    public AutoCompleteTextViewForDataCollect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAssistant(context);
    }
    /**
     * All three constructors route through here, so the watcher exists before the first layout
     * pass can reach start().
     */
    private void initAssistant(Context context){
        assistant = new KeyboardWatcher(context);
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // start() is called on every layout pass; it registers the watcher only once.
        super.onLayout(changed, left, top, right, bottom);
        if(assistant != null){
            assistant.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The superclass teardown runs first, and then the watcher is stopped. If the view is
        // attached again, its next layout pass calls start() again.
        super.onDetachedFromWindow();
        if(assistant != null){
            assistant.stop();
        }
    }
}

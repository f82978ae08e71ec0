/*
 * An abstract AdapterView that, when a touch gesture begins, calls
 * FloatingRefreshManager.enableHardwareLayer for itself before normal dispatch. Its four
 * constructors only forward to AdapterView.
 */
package com.zaltatro.common.datacollect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;

public abstract class KgAdapterView<T extends Adapter> extends AdapterView<T> {
    public KgAdapterView(Context context) {
        super(context);
    }

    public KgAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KgAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public KgAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first finger's ACTION_DOWN matches. Move, up and extra-pointer events skip the
        // call.
        if(ev.getAction() == android.view.MotionEvent.ACTION_DOWN){
            FloatingRefreshManager.enableHardwareLayer(this);
        }
        // The event is always dispatched normally, and the superclass result is returned
        // unchanged.
        return super.dispatchTouchEvent(ev);
    }
}

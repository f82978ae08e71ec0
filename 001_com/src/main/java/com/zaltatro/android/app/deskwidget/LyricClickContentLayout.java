/*
 * RelativeLayout that hands three kinds of events to listeners set from outside. Size changes go
 * to a WindowSizeListener. Configuration changes and touch filtering go to a TouchEventListener.
 * With no listener set, each event follows normal RelativeLayout behavior.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

public class LyricClickContentLayout extends RelativeLayout {
    private TouchEventListener touchListener;
    private WindowSizeListener sizeChangedListener;

    public LyricClickContentLayout(Context context) {
        super(context);
    }

    public LyricClickContentLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricClickContentLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDispatchTouchEventListener(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setOnWindowSizeChangedListener(WindowSizeListener l) {
        this.sizeChangedListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (sizeChangedListener != null) {
            // Runs after the super call, so the layout already has its new size when the listener
            // sees it.
            sizeChangedListener.onWindowSizeChanged(w, h, oldW, oldH);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (touchListener != null) touchListener.onConfigChanged(newConfig);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // the listener decides whether the event goes through the normal dispatch
            return touchListener.shouldDispatchTouch(ev) ? super.dispatchTouchEvent(ev)
                    : touchListener.shouldDispatchTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Implemented by the owner of the layout. onConfigChanged is called after the layout's own
     * configuration handling, and shouldDispatchTouch is consulted for each incoming motion event.
     */
    public interface TouchEventListener {
        void onConfigChanged(Configuration currentConfig);
        boolean shouldDispatchTouch(MotionEvent ev);
    }
}

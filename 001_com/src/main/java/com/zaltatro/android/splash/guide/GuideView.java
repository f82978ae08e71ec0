/*
 * Blank view that posts a GuideClickEvent on the default EventBus when clicked. Every constructor
 * ends in the three-argument one, which registers the view as its own click listener. Touches are
 * dropped until setTouchable(true) is called: dispatchTouchEvent returns false without
 * dispatching, so no click fires and the parent may pass the touch to views behind this one.
 */
package com.zaltatro.android.splash.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.greenrobot.event.EventBus;

/**
 * 引导视图，点击时发送引导点击事件
 */

public class GuideView extends View implements View.OnClickListener {

    
    public GuideView(Context context) {
        this(context,null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindClickListener();

    }

    @Override
    public void onClick(View view) {
        EventBus.getDefault().post(new GuideClickEvent());
    }



    private void bindClickListener(){
        this.setOnClickListener(this);
    }

    private boolean touchable = false;

    /**
     * Returns this, so it can be chained after construction.
     */
    public GuideView setTouchable(boolean touchable){
        this.touchable = touchable;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchable) {
            return super.dispatchTouchEvent(ev);
        }
        return touchable;
    }
}

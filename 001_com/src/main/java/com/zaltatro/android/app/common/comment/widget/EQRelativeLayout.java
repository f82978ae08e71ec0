/*
 * A RelativeLayout that shows a translucent background while a touch is down and clears it on
 * release or cancel. After inflation, the same feedback is attached to a CommentExpandableTextView
 * child with id tv_expable. Touches that text view reports through its TextTouchListener then
 * light the whole row as well.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.viper.R;

public class EQRelativeLayout extends RelativeLayout {
    public EQRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EQRelativeLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTextTouchListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Only down, up and cancel change the background; move events leave it as is. The
            // super result decides whether the event is consumed.
            setBackgroundColor(553648127);
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(0);
        }
        return super.onTouchEvent(motionEvent);
    }

    private void bindTextTouchListener() {
        View findViewById = findViewById(R.id.tv_expable);
        // If the child is missing or of another type, no listener is attached and only this
        // layout's own touches give feedback.
        if (findViewById != null && (findViewById instanceof CommentExpandableTextView)) {
            ((CommentExpandableTextView) findViewById).setOnTextTouchListener(new CommentExpandableTextView.TextTouchListener() {
                @Override
                public void onTouchUp() {
                    setBackgroundColor(0);
                }

                @Override
                public void onTouchDown() {
                    setBackgroundColor(553648127);
                }

                @Override
                public void onTouchCancel() {
                    setBackgroundColor(0);
                }
            });
        }
    }
}

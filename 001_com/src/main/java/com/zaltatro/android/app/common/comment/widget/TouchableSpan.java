package com.zaltatro.android.app.common.comment.widget;

import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

/**
 * A clickable span that also hears the touches on it: CommentLinkMovementMethod hands it every
 * touch on its text and calls performClick when the finger lifts.
 */
public abstract class TouchableSpan extends ClickableSpan {

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void performClick();

    @Override
    public void onClick(View widget) {
        performClick();
    }
}

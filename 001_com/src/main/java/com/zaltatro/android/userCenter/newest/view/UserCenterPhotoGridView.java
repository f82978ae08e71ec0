package com.zaltatro.android.userCenter.newest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * The photo grid of a status. A tap that lands on no photo (an empty cell or the grid's padding)
 * goes to the OnTouchInvalidPositionListener, so the row can treat it as a tap on the status.
 */
public class UserCenterPhotoGridView extends GridView {

    public interface OnTouchInvalidPositionListener {
        /** Returns true to consume the touch. */
        boolean onTouchInvalidPosition(int position);
    }

    private OnTouchInvalidPositionListener invalidPositionListener;

    public UserCenterPhotoGridView(Context context) {
        super(context);
    }

    public UserCenterPhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCenterPhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
        invalidPositionListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (invalidPositionListener != null && isEnabled()) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position == INVALID_POSITION && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (invalidPositionListener.onTouchInvalidPosition(position)) {
                        return true;
                    }
                }
                // The grid itself has nothing there, so the touch goes on to the row.
                return false;
            }
        }
        return super.onTouchEvent(event);
    }
}

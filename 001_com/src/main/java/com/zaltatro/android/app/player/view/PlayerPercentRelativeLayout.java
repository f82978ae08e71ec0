package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.common.widget.percent.PercentRelativeLayout;

/**
 * The player page's percent layout. A pre-touch listener sees each touch before the children do
 * and may take it; while an animation runs (setAnimatorIntercept(true)) the children get no touch.
 */
public class PlayerPercentRelativeLayout extends PercentRelativeLayout {

    public interface OnPreTouchEventListener {
        /** true takes the rest of this touch from the children. */
        boolean onPreTouchEvent(MotionEvent ev);
    }

    /**
     * Asks intercept() once a touch goes down and tells onTouchRelease() when the finger that
     * stayed within the touch slop goes up, i.e. on a tap.
     */
    public static class PreTouchAdapter implements OnPreTouchEventListener {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean moved;

        public PreTouchAdapter(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onPreTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    moved = false;
                    return intercept();
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        onTouchRelease();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        /** Whether the layout takes the touch that has just gone down. */
        public boolean intercept() {
            return false;
        }

        public void onTouchRelease() {
        }
    }

    private OnPreTouchEventListener preTouchListener;
    private boolean animatorIntercept;
    private boolean touchTaken;

    public PlayerPercentRelativeLayout(Context context) {
        super(context);
    }

    public PlayerPercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerPercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPreTouchEventListener(OnPreTouchEventListener listener) {
        this.preTouchListener = listener;
    }

    public void setAnimatorIntercept(boolean intercept) {
        this.animatorIntercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (animatorIntercept) {
            return true;
        }
        if (preTouchListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchTaken = false;
            }
            boolean take = preTouchListener.onPreTouchEvent(ev);
            if (take || touchTaken) {
                touchTaken = ev.getActionMasked() != MotionEvent.ACTION_UP
                        && ev.getActionMasked() != MotionEvent.ACTION_CANCEL;
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

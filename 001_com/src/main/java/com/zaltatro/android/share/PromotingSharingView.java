package com.zaltatro.android.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.framework.common.utils.SimpleCallback;

/**
 * The player page's share promotion: it stands over an anchor (the like button), pulses there a
 * few times to point the user at sharing, then goes away and tells the callback it was shown.
 */
public class PromotingSharingView extends FrameLayout {

    private static final int PULSES = 3;
    private static final long PULSE_DURATION = 600L;

    private ObjectAnimator pulse;
    private boolean promoting;

    public PromotingSharingView(Context context) {
        super(context);
    }

    public PromotingSharingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPromoting() {
        return promoting;
    }

    public void startPromoting(View anchor, final SimpleCallback callback) {
        if (promoting) {
            return;
        }
        promoting = true;
        if (anchor != null && getParent() instanceof View) {
            int[] anchorPos = new int[2];
            int[] parentPos = new int[2];
            anchor.getLocationInWindow(anchorPos);
            ((View) getParent()).getLocationInWindow(parentPos);
            setX(anchorPos[0] - parentPos[0] + (anchor.getWidth() - getWidth()) / 2f);
            setY(anchorPos[1] - parentPos[1] + (anchor.getHeight() - getHeight()) / 2f);
        }
        setVisibility(VISIBLE);
        pulse = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0.6f, 1f));
        pulse.setDuration(PULSE_DURATION);
        pulse.setRepeatCount(PULSES - 1);
        pulse.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                promoting = false;
                setVisibility(GONE);
                if (!cancelled && callback != null) {
                    callback.onResult(null);
                }
            }
        });
        pulse.start();
    }

    public void stopPromoting() {
        if (pulse != null) {
            pulse.cancel();
            pulse = null;
        }
        promoting = false;
        setVisibility(GONE);
    }
}

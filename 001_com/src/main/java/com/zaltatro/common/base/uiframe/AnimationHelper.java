package com.zaltatro.common.base.uiframe;

import android.provider.Settings;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Starts the frames' enter animations. When the system's animator scale is 0 the animations end at
 * once and their end callbacks can't be relied on, so the frames post their own end instead.
 */
public class AnimationHelper {

    private static final AnimationHelper INSTANCE = new AnimationHelper();

    public static AnimationHelper getInstance() {
        return INSTANCE;
    }

    /** The view's animator, with any running animation and the listener of a former one dropped. */
    public ViewPropertyAnimator animate(View view) {
        ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        animator.setListener(null);
        return animator;
    }

    public boolean useDelayedCallback() {
        return Settings.Global.getFloat(KGCommonApplication.getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }
}

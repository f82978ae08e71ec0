package com.zaltatro.android.app.boot;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zaltatro.android.app.boot.task.BootTaskManager;

/**
 * Root view of the main screen. When its first frame is about to draw, it tells its listener that
 * the first face is on screen (and BootTaskManager that the start-up is over); later frames tell nothing.
 */
public class FrameworkContentView extends FrameLayout {

    public interface FirstFaceListener {
        void onFirstFace();
    }

    private FirstFaceListener firstFaceListener;
    private boolean firstFaceShown = false;

    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            getViewTreeObserver().removeOnPreDrawListener(this);
            if (!firstFaceShown) {
                firstFaceShown = true;
                if (firstFaceListener != null) {
                    firstFaceListener.onFirstFace();
                }
                BootTaskManager.getInstance().onBootFinished();
            }
            return true;
        }
    };

    public FrameworkContentView(Context context) {
        super(context);
    }

    public void setFirstFaceListener(FirstFaceListener listener) {
        this.firstFaceListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!firstFaceShown) {
            getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }
}

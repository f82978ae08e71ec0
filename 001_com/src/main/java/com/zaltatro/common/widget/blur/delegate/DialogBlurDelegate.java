package com.zaltatro.common.widget.blur.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.zaltatro.common.base.BitmapBlur;

/**
 * Gives a dialog's target view a blurred picture of the screen behind the dialog as its
 * background; release takes it away again.
 */
public class DialogBlurDelegate {
    private static final int BLUR_RADIUS = 25;

    private View target;
    private Bitmap blurred;

    /** A null target, or one not laid out yet, is left as it is. */
    public void apply(View target) {
        release();
        if (target == null || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return;
        }
        Activity activity = findActivity(target.getContext());
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View behind = activity.getWindow().getDecorView();
        if (behind.getWidth() <= 0 || behind.getHeight() <= 0) {
            return;
        }
        try {
            Bitmap shot = Bitmap.createBitmap(behind.getWidth(), behind.getHeight(), Bitmap.Config.ARGB_8888);
            behind.draw(new Canvas(shot));
            int[] behindPos = new int[2];
            int[] targetPos = new int[2];
            behind.getLocationOnScreen(behindPos);
            target.getLocationOnScreen(targetPos);
            int x = Math.max(0, Math.min(targetPos[0] - behindPos[0], shot.getWidth() - 1));
            int y = Math.max(0, Math.min(targetPos[1] - behindPos[1], shot.getHeight() - 1));
            int width = Math.min(target.getWidth(), shot.getWidth() - x);
            int height = Math.min(target.getHeight(), shot.getHeight() - y);
            Bitmap part = Bitmap.createBitmap(shot, x, y, width, height);
            blurred = BitmapBlur.blur(target.getContext(), part, BLUR_RADIUS);
            if (blurred == null) {
                return;
            }
            target.setBackground(new BitmapDrawable(target.getResources(), blurred));
            this.target = target;
        } catch (OutOfMemoryError e) {
            blurred = null;
        }
    }

    /** Removes the blurred background and frees its bitmap. */
    public void release() {
        if (target != null) {
            target.setBackground(null);
            target = null;
        }
        if (blurred != null && !blurred.isRecycled()) {
            blurred.recycle();
        }
        blurred = null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

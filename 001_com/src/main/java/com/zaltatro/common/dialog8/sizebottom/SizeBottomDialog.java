/*
 * Makes a bottom dialog whose window fills the full screen height while its content wraps and sits
 * at the bottom. Because the window covers the whole height, a tap above the content lands inside
 * the window, so onTouchEvent detects it by hand. An ACTION_DOWN above the root layer's top edge
 * cancels the dialog when cancel-on-outside is on. setCanceledOnTouchOutside keeps that flag in
 * step with the base class.
 */
package com.zaltatro.common.dialog8.sizebottom;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.utils.DebugLog;

public class SizeBottomDialog extends BottomDialog {


    public SizeBottomDialog(Context baseContext) {
        super(baseContext);
        setFitBackground(false);
    }

    @Override
    protected void setupWindow(Context context) {
        super.setupWindow(context);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // With a full-height window, the area above the content belongs to the window, so taps
        // there reach onTouchEvent instead of counting as outside the window.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
    }

    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        return lp;
    }


    private boolean cancelOnOutside = true;
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Kept here because isOutsideTouch checks this value on every touch.
        cancelOnOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Context context = getContext();
        if (isOutsideTouch(context, event)) {
            if (DebugLog.isDebug) {
                DebugLog.log("dialog8", "SizeBottomDialog.outsideTouch");
            }
            cancel();
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutsideTouch(Context context, MotionEvent event) {
        if (cancelOnOutside) {
            int action = event.getAction();
            // Only the initial ACTION_DOWN counts, so a drag that starts on the content and moves
            // above it does not cancel.
            return action == MotionEvent.ACTION_DOWN && getRootLayer() != null && isTouchAboveRoot(context, event);
        }
        return false;
    }

    // A touch above the top edge of the root layer counts as outside the dialog.
    private boolean isTouchAboveRoot(Context context, MotionEvent event) {
        int[] location = new int[2];
        getRootLayer().getLocationInWindow(location);

        int windowTop = location[1];
        int touchY = (int) event.getY();
        if (DebugLog.isDebug) {
            DebugLog.log("dialog8", "touchY = " + touchY + ", rootY = " + windowTop);
        }
        // The root's top edge is found in window coordinates and compared with the touch's y. With
        // the top at 900, a touch at 400 cancels the dialog, while one at 1000 goes to normal
        // handling.
        return touchY < windowTop;
    }

}

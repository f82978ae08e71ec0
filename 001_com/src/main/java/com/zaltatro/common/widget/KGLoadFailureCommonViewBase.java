/*
 * Marks a view as reported at most once for each instance, and its show and hide switch visibility
 * between VISIBLE and GONE. When attached with monitoring enabled, it records the attach time and
 * posts a 60-second timeout on the main thread. The first dispatchDraw, that timeout, detaching
 * and cancelMonitor all call report. Only the first of these calls sets the reported flag, and
 * later calls only log when debug logging is on.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.zaltatro.common.interfaces.LoadFailureView;
import com.zaltatro.common.utils.DebugLog;

public class KGLoadFailureCommonViewBase extends RelativeLayout implements LoadFailureView {

    public KGLoadFailureCommonViewBase(Context context) {
        super(context);
    }

    public KGLoadFailureCommonViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGLoadFailureCommonViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public KGLoadFailureCommonViewBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }


    @Override
    public void dismiss() {
        dismissed = true;
    }

    private boolean dismissed = false;

    /**
     * Stays -1 until an attach with monitoring enabled, then holds elapsedRealtime milliseconds.
     */
    private long attachTime = -1;
    /**
     * One-shot guard: once true it stays true for this instance, so the view reports once even
     * across re-attaches.
     */
    private boolean reported = false;
    /**
     * Bound to the main looper, so the timeout runs on the same thread as the draw and attach
     * callbacks that also touch these flags.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean firstDrawDone = false;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            report(true);
        }
    };


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only the first draw calls report(false); the flag set after it keeps later draws out of
        // this branch.
        if (!firstDrawDone) {
            report(false);
        }
        firstDrawDone = true;
    }

    private void report(boolean timeout) {
        if (reported) {
            if (DebugLog.enabled) {
                DebugLog.log("VerboseInfo", "这个控件已经自动上报过一次，不再上报");
            }
            return;
        }
        reported = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With monitoring off, no timeout is posted and attachTime stays -1, but the first draw
        // and detaching still call report.
        if (!isMonitorEnabled()) {
            return;
        }
        attachTime = SystemClock.elapsedRealtime();
        // 1000 * 60 = 60000 ms, so the timeout fires one minute after attach unless it is removed
        // first.
        handler.postDelayed(timeoutTask, 1000 * 60);
    }

    public boolean isMonitorEnabled() {
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        report(true);
        // Removing the timeout after reporting stops it firing after the view has left the window.
        handler.removeCallbacks(timeoutTask);
    }

    public void cancelMonitor() {
        // Same steps as detaching: marks the view reported and drops any pending timeout.
        report(true);
        handler.removeCallbacks(timeoutTask);
    }
}

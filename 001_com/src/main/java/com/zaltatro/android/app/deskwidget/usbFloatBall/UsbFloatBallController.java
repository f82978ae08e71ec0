/*
 * Decides which of two USB overlay balls is on screen: the small float ball or the larger main
 * ball. Both views are given this controller as their FloatBallListener, so a tap on the float
 * ball returns here as onMainBallRequested, and the main ball can ask for the float ball back.
 * Callers use showBall and hideBall, and a foreground check keeps both balls hidden while the app
 * is in front.
 */
package com.zaltatro.android.app.deskwidget.usbFloatBall;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.AppForegroundTracker;
import com.zaltatro.android.app.deskwidget.floatball.FloatBallListener;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;

public class UsbFloatBallController implements FloatBallListener {
    private final Context context;
    private final UsbFloatBallView floatBall;
    private final UsbBallMainView mainBall;

    /**
     * Tied to the looper of the thread that builds the controller, so the controller must be
     * created on a looper thread such as the main thread.
     */
    private final Handler handler = new Handler();

    public UsbFloatBallController(Context context) {
        this.context = context;
        floatBall = new UsbFloatBallView(context);
        floatBall.setIActionListener(this);

        mainBall = new UsbBallMainView(context);
        mainBall.setIActionListener(this);
    }

    public void showBall() {
        // A pending main-ball request takes priority. The flag is cleared at once so it fires only
        // once, and after 1000 ms the main ball is shown only if it is still hidden and the app is
        // in the background.
        if (UserVipHelper.isMainBallPending()) {
            UserVipHelper.setMainBallPending(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mainBall != null && !mainBall.isShown() && !AppForegroundTracker.getInstance().isForeground()) {
                        mainBall.show();
                    }
                }
            }, 1000);
            return;
        }

        if (!floatBall.isShowing() && !AppForegroundTracker.getInstance().isForeground()) {
            // The float ball is never shown on top of a visible main ball.
            if (mainBall != null && mainBall.isShown()) {
                //主球正在显示
                return;
            }

            floatBall.showBall();
        }
    }

    public void hideBall() {
        if (floatBall.isShowing()) {
            floatBall.hideBall();
        }

        if (mainBall != null && mainBall.isShown()) {
            mainBall.remove();
        }
    }


    @Override
    public void onMainBallRequested() {
        if (mainBall != null && !mainBall.isShown()) {
            mainBall.show();
        }
    }


    @Override
    public void onFloatBallRequested() {
        if (floatBall != null && !floatBall.isShowing() && !UserVipHelper.isFloatBallDisabled()) {
            floatBall.showBall();
        }
    }

    @Override
    public void onDestroy() {
        if (floatBall != null) {
            // Hidden without an isShowing check; UsbFloatBallView.hideBall catches the exception
            // thrown when the view is not attached.
            floatBall.hideBall();
        }
        if (mainBall != null) {
            mainBall.closeWithTips();
        }

        // Records that the USB ball is off, so teardown here also clears the stored open state.
        AudioSettingsPreferences.getInstance().setUsbBallOpen(false);
    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onExpand() {

    }

    @Override
    public void onCollapse() {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMove(int dy) {

    }
}

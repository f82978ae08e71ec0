/*
 * Reports the bar's effective visibility to the foreground data collector. The bar counts as shown
 * only while both the parent flag and the requested flag are true, and an event fires only when
 * that combined value changes.
 */
package com.zaltatro.android.app.additionalui.playingbar.tracking;

import android.util.Log;
import android.view.View;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

public class BarVisibilityNotifier {
    private View barView;
    private boolean visibleState = false;
    private boolean requestedState = false;
    /**
     * Starts true, so by default the requested flag alone decides the combined visibility.
     */
    private boolean parentVisible = true;

    public BarVisibilityNotifier(View barView) {
        this.barView = barView;
    }

    public void setParentVisible(boolean show) {
        parentVisible = show;
        checkVisible();

        if (DebugLog.isDebug) {
            Log.e("devuser-bar", "parentVisibilityChanged, show = " + show);
        }
    }

    public void setRequestedVisible(boolean show) {
        requestedState = show;
        checkVisible();

        if (DebugLog.isDebug) {
            Log.i("devuser-bar", "requestedVisibleChanged, show = " + show);
        }
    }

    private void checkVisible() {
        boolean visible = parentVisible ? requestedState : false;
        // Compares with the last reported value, so repeated calls with the same inputs send no
        // duplicate event; e.g. parent false and then requested true leaves it false and sends
        // nothing.
        if (visibleState != visible) {
            visibleState = visible;
            DataCollector.getForeCollector().onEvent(DataCollector.StateType.PlayingBarState, visibleState,
                    this.barView);
            if (DebugLog.isDebug) {
                Log.e("devuser-bar-collect", "BarChanged, visible = " + visibleState);
            }
        }
    }
}

/*
 * Called by the identify presenter when a recognition session ends, whether successfully or not.
 */
package com.zaltatro.android.app.deskwidget.widget;

/**
 * Description: 识别状态监听
 */
public interface IdentifyStateListener {
    void onIdentifyEnded();
}

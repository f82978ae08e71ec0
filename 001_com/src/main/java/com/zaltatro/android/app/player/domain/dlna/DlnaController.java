/*
 * Process-wide access point for casting: the holder class creates the single instance on the first
 * getInstance call. Every other call is forwarded to the DlnaManager made by attach, and does
 * nothing before attach.
 */
package com.zaltatro.android.app.player.domain.dlna;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * DLNA 投屏控制器
 */
public class DlnaController {

    private DlnaManager manager;

    private static class InstanceHolder {
        private static final DlnaController instance = new DlnaController();
    }

    public static DlnaController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Each attach builds and starts a new manager and replaces the previous reference.
     */
    public void attach(DelegateFragment fragment) {
        manager = new DlnaManager(fragment);
        manager.start();
    }

    public void showPanel() {
        if (manager != null) manager.showPanel();
    }

    public void onPlaybackChanged() {
        if (manager == null) return;
        manager.syncPlayback();
        manager.syncOnResume();
    }

    public void setPlayerVisible(boolean visible) {
        if (manager != null) manager.setPlayerVisible(visible);
    }

    public void onRefresh() {
        if (manager != null) manager.refresh();
    }

    public void switchToPhone() {
        if (manager != null) manager.switchToPhone();
    }
}

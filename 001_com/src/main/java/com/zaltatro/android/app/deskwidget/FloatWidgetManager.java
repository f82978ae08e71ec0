/*
 * Single entry point that shows, hides and updates three overlay widgets: a desktop lyric, a float
 * ball and a USB float ball. Each one is created lazily by a private check that first reads a user
 * setting and builds the controller only when that setting allows it. Show methods and the
 * float-ball updates go through these checks, so a disabled widget is never built. Most hide
 * methods act only on a controller that already exists and never create one. All controllers share
 * the Context passed to the constructor.
 */
package com.zaltatro.android.app.deskwidget;

import android.content.Context;

import com.zaltatro.android.app.deskwidget.floatball.FloatBallController;
import com.zaltatro.android.app.deskwidget.usbFloatBall.UsbFloatBallController;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.utils.LyricLogger;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class FloatWidgetManager {
    private Context context;
    private LyricGuidePaths lyricGuide = new LyricGuidePaths();
    private MiniLyricManager deskLyricView;

    private FloatBallController floatBallView;
    private UsbFloatBallController usbFloatBallView;

    public FloatWidgetManager(Context context) {
        this.context = context;
    }

    public void showDeskLyric() {
        if (!PlaybackServiceUtil.isPlaying()) { // 没播放歌曲时不展示歌词
            return;
        }
        if (isDeskLyricEnabled(context)) {
            LyricLogger.log("floatview show desk lyric " + DisplayUtils.getScreenDescription(context) + " " + DeviceUtils.getDeviceInfo(context));
            // The refresh runs only while the lyric view is not attached, so repeated calls during
            // display do nothing.
            if (deskLyricView != null && !deskLyricView.isLyricViewAdded()) {
                deskLyricView.onConfigChanged();
                checkPermissionGuide();
            }
        }
    }

    public void hideDeskLyric() {
        // This uses a null check rather than isDeskLyricEnabled, so hiding never creates the
        // manager and still works after the setting is switched off.
        if (deskLyricView != null) deskLyricView.dismiss();
    }

    public void updateDeskLyric(boolean isPlaying, boolean changePlayPauseIcon) {
        if (deskLyricView != null) deskLyricView.setLocked(isPlaying, changePlayPauseIcon);
    }

    public void resumeDeskLyric() {
        // isDeskLyricEnabled creates the manager whenever the setting is on, which is why
        // deskLyricView is not null-checked here.
        if (isDeskLyricEnabled(context)) {
            deskLyricView.updateDefaultMessage();
        }
    }

    public boolean isDeskLyricShowing() {
        // Short-circuit: when the setting is off this returns false without touching
        // deskLyricView, which may still be null.
        return isDeskLyricEnabled(context) && deskLyricView.isLyricViewAdded();
    }

    public void release() {
        // Leaves the controllers in place so that later show calls reuse them.
        if (deskLyricView != null) deskLyricView.updatePlayPauseIcon();
        if (floatBallView != null) floatBallView.hideMainView();
    }

    public void onResume() {
        showDeskLyric();
    }

    public void hideDeskLyricTemporarily() {
        if (isDeskLyricEnabled(context)) {
            deskLyricView.updateDefaultMessage();
        }
    }

    public void showDeskLyricTemporarily() {
        if (isDeskLyricEnabled(context)) {
            deskLyricView.refreshDefaultMessage();
        }
    }

    public void onAppBackground() {
        if (deskLyricView != null) deskLyricView.toggleLock();
    }

    public void showUsbBall() {
        if (initUsbBallIfNeeded(context) && usbFloatBallView != null) {
            usbFloatBallView.showBall();
        }
    }

    public void hideUsbBall() {
        if (usbFloatBallView != null) {
            usbFloatBallView.hideBall();
        }
    }

    public void showFloatBall() {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            // The foreground service is started before the ball is shown; below Q the helper does
            // nothing.
            FloatForegroundService.startForegroundCompat(context);
            floatBallView.showBall();
        }
    }

    public void hideFloatBall() {
        if (floatBallView != null) {
            floatBallView.hideViews();
        }
    }

    public void showFloatBallPanel() {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            floatBallView.resetViews();
        }
    }

    public void hideFloatBallPanel() {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            floatBallView.dismissViews();
        }
    }

    public void showFloatBallLyric() {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            floatBallView.onNoMatch();
        }
    }

    public void hideFloatBallLyric() {
        if (floatBallView != null) floatBallView.hideViews();
    }

    public void setFloatBallState(int showBallDelay) {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            floatBallView.update(showBallDelay);
        }
    }

    public void updateFloatBallSong(KGSong kgSong, long pt, double score, String song, String singer) {
        if (initFloatBallIfNeeded(context) && floatBallView != null) {
            floatBallView.showSongResult(kgSong, pt, score, song, singer);
        }
    }

    private void checkPermissionGuide() {
        if (CommonSettingPrefs.getInstance().isShowLockVideoGuide()) {
            return;
        }
    }

    private boolean isDeskLyricEnabled(Context context) {
        if (AudioSettingsPreferences.getInstance().isDesktopLyr()) {
            // Created once and kept even if the setting is later switched off.
            if (deskLyricView == null) deskLyricView = new MiniLyricManager(context);
            return true;
        }
        return false;
    }

    private boolean initFloatBallIfNeeded(Context context) {
        if (FloatBallController.isEnabled(context)) {
            // Built with the stored context field rather than the parameter; every caller passes
            // that same field.
            if (floatBallView == null) floatBallView = new FloatBallController(this.context);
            return true;
        }
        return false;
    }

    private boolean initUsbBallIfNeeded(Context context) {
        // Logs the connection state only when DebugLog.isDebug is set.
        if (DebugLog.isDebug) DebugLog.log("UsbBallWidget", "doInitUsbBallIfNeed===isUSBConnected:" + PlaybackServiceUtil.isUsbConnected());
        // Both the USB ball setting and a live USB connection are required. If either fails, an
        // already built controller is kept, but showUsbBall does nothing.
        if (!AudioSettingsPreferences.getInstance().isUsbBallOpen() || !PlaybackServiceUtil.isUsbConnected()) return false;
        if (usbFloatBallView == null) usbFloatBallView = new UsbFloatBallController(this.context);
        return true;
    }
}

/*
 * Display style for USB output volume. It has a fixed upper bound of 100 and reads and writes the
 * current value through the playback service's USB volume. Unlike the DLNA-backed style it is
 * enabled, and it returns style 5.
 */
package com.zaltatro.hw.app.ui.dialog.music.volume;

import android.content.Context;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.ui.dialog.music.DisplayStyle;

public class UsbDisplayStyle implements DisplayStyle {

    // Upper bound of the adjustable value
    @Override
    public int getColor(Context context) {
        return 100;
    }

    @Override
    public int getTextColor(Context context) {
        return PlaybackServiceUtil.getUsbVolume();
    }

    @Override
    public boolean isEnabled() { return true; }

    @Override
    public void applyColor(Context context, int value) {
        // The value goes through unchanged, with no range check against 100.
        PlaybackServiceUtil.setUsbVolume(value);
    }

    @Override
    public int getStyle() {
        return 5;
    }
}

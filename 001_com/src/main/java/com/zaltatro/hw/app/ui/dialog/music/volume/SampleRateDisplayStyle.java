/*
 * Display style backed by the DLNA volume. It has a fixed upper bound of 100, reads and writes the
 * current value through the playback service's DLNA volume, reports itself disabled and returns
 * style 10.
 */
package com.zaltatro.hw.app.ui.dialog.music.volume;

import android.content.Context;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.hw.app.ui.dialog.music.DisplayStyle;

public class SampleRateDisplayStyle implements DisplayStyle {

    // Upper bound of the adjustable value
    @Override
    public int getColor(Context context) {
        return 100;
    }

    @Override
    public int getTextColor(Context context) {
        return PlaybackServiceUtil.getDlnaVolume();
    }

    @Override
    public boolean isEnabled() { return false; }

    @Override
    public void applyColor(Context context, int value) {
        // The value is passed through unchanged, without clamping to the bound of 100.
        PlaybackServiceUtil.setDlnaVolume(value);
    }

    @Override
    public int getStyle() { return 10; }
}

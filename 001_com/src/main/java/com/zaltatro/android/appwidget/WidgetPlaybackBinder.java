package com.zaltatro.android.appwidget;

import android.content.Context;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The desk widgets read the player's state through PlaybackServiceUtil: init makes sure the
 * playback service is bound for them (a bind already made is kept).
 */
public class WidgetPlaybackBinder {

    private WidgetPlaybackBinder() {
    }

    public static void init(Context context) {
        if (context != null) {
            PlaybackServiceUtil.bindToService(context.getApplicationContext());
        }
    }
}

/*
 * Extends the platform VideoView so callers can observe playback control. pause and start run the
 * normal VideoView behaviour first and then notify an optional PlayPauseListener.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MyVideoView extends VideoView {

    private int videoWidth = 480;
    private int videoHeight = 480;
    private int aspectX = 1;
    private int aspectY = 1;
    private PlayPauseListener playPauseListener;

    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Callback for pause and start calls made through this view. It is package-private, so only
     * classes in this package can implement it.
     */
    interface PlayPauseListener {
        void onPaused();

        void onStarted();
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null stops the callbacks.
     */
    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPaused();
        }
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onStarted();
        }
    }

}

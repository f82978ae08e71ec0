package com.zaltatro.fm.play.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CircleButton;
import com.zaltatro.fm.play.PlayStateListener;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

/**
 * The FM play page's play button: stopped (0), loading (1) or playing (2). While playing the
 * button shows the pause image and the playing animation runs; while loading the loading view
 * turns. Each change of state is told to the listener.
 */
public class PlayStateController {

    public static final int STATE_STOPPED = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;

    private final CircleButton button;
    private final Activity activity;
    private final int pauseRes;
    private final int playRes;
    private final int pauseBackgroundRes;
    private final int playBackgroundRes;
    private final ImageView loadingView;
    private final int loadingAnimRes;
    private final ImageView playingAnim;
    private final PlayStateListener listener;
    private int state = -1;

    /** The two background resources may be 0 for none. */
    public PlayStateController(CircleButton button, Activity activity, int pauseRes, int playRes,
            int pauseBackgroundRes, int playBackgroundRes, ImageView loadingView, int loadingAnimRes,
            ImageView playingAnim, PlayStateListener listener) {
        this.button = button;
        this.activity = activity;
        this.pauseRes = pauseRes;
        this.playRes = playRes;
        this.pauseBackgroundRes = pauseBackgroundRes;
        this.playBackgroundRes = playBackgroundRes;
        this.loadingView = loadingView;
        this.loadingAnimRes = loadingAnimRes;
        this.playingAnim = playingAnim;
        this.listener = listener;
    }

    public void setPlaying() {
        showButton(pauseRes, pauseBackgroundRes);
        stopLoading();
        showPlayingAnim(true);
        changeState(STATE_PLAYING);
    }

    public void setStopped() {
        showButton(playRes, playBackgroundRes);
        stopLoading();
        showPlayingAnim(false);
        changeState(STATE_STOPPED);
    }

    public void setLoading() {
        showButton(pauseRes, pauseBackgroundRes);
        showPlayingAnim(false);
        startLoading();
        changeState(STATE_LOADING);
    }

    /** Pauses the radio while it plays or loads; otherwise starts it (a network is needed). */
    public void toggle(Activity activity) {
        if (state == STATE_PLAYING || state == STATE_LOADING) {
            KGFmPlaybackServiceUtil.pauseKGFm();
            setStopped();
        } else if (DisplayUtils.isNetworkAvailable(activity != null ? activity : this.activity)) {
            KGFmPlaybackServiceUtil.playKGFm();
            setLoading();
        }
    }

    /** The animations stop while the page is hidden. */
    public void onPause() {
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        animatePlaying(false);
    }

    public void onResume() {
        if (state == STATE_LOADING) {
            startLoading();
        } else if (state == STATE_PLAYING) {
            animatePlaying(true);
        }
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onStateChanged(newState);
            }
        }
    }

    private void showButton(int imageRes, int backgroundRes) {
        if (button == null) {
            return;
        }
        if (imageRes != 0) {
            button.setImageResource(imageRes);
        }
        if (backgroundRes != 0) {
            button.setBackgroundResource(backgroundRes);
        }
    }

    private void startLoading() {
        if (loadingView == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        if (loadingAnimRes != 0 && activity != null) {
            loadingView.startAnimation(AnimationUtils.loadAnimation(activity, loadingAnimRes));
        }
    }

    private void stopLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showPlayingAnim(boolean show) {
        if (playingAnim != null) {
            playingAnim.setVisibility(show ? View.VISIBLE : View.GONE);
            animatePlaying(show);
        }
    }

    private void animatePlaying(boolean run) {
        if (playingAnim == null) {
            return;
        }
        Drawable d = playingAnim.getDrawable();
        if (d instanceof AnimationDrawable) {
            if (run) {
                ((AnimationDrawable) d).start();
            } else {
                ((AnimationDrawable) d).stop();
            }
        }
    }
}

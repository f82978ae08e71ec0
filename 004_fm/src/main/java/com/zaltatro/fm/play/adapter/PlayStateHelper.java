package com.zaltatro.fm.play.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.common.module.fm.adapter.FmPlayAdapter;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

/**
 * Keeps a layout in step with the radio's play state while its page is in front: the layout is
 * marked activated while the radio plays. It listens to the FM player from resume to
 * pause.
 */
public class PlayStateHelper implements FmPlayAdapter {

    private final Activity activity;
    private final ViewGroup layout;

    private final PlayStateListener listener = new PlayStateListener.Stub() {
        @Override public void onPlay() { post(true); }
        @Override public void onResume2() { post(true); }
        @Override public void onBufferingEnd() { post(true); }
        @Override public void onPause2() { post(false); }
        @Override public void onStop2() { post(false); }
        @Override public void onRelease() { post(false); }
        @Override public void onCompletion() { post(false); }
        @Override public void onError(int first, int second, String text) { post(false); }
        @Override public void onError(int what, int extra) { post(false); }
        @Override public void onBufferUpdate(int first, int second) { }
        @Override public void onSizeChanged(int first, int second) { }
        @Override public void onPrepared() { }
        @Override public void onSeek(int position) { }
        @Override public void onBuffering() { }
        @Override public void onPositionChanged(int position, int dur) { }
        @Override public void refreshAudioState() { }
        @Override public void onLocalPlayStarted() { }
    };

    public PlayStateHelper(Activity activity, ViewGroup layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void onResume() {
        KGFmPlaybackServiceUtil.addKGFmListener(listener);
        showState(KGFmPlaybackServiceUtil.isKGFmPlaying());
    }

    public void onPause() {
        KGFmPlaybackServiceUtil.removeKGFmListener(listener);
    }

    @Override
    public void resume() {
        onResume();
    }

    @Override
    public void pause() {
        onPause();
    }

    private void post(final boolean playing) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showState(playing);
            }
        });
    }

    private void showState(boolean playing) {
        if (layout != null) {
            layout.setActivated(playing);
        }
    }
}

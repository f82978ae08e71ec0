/*
 * Contracts for video playback in the moments feed: a presenter that follows lifecycle and key
 * events, a player view with playback, surface and display controls, and a click listener for
 * next, previous and progress. The view and the presenter refer to each other through
 * setVideoListener.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract;

import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ErrorCallback;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.progress.ProgressTracker;

public interface VideoContract {

    interface VideoPresenter extends ErrorCallback {
        /**
         * Hands the presenter the VideoBean to play.
         */
        void bindVideo(VideoBean bean);

        boolean isReady();

        void onDestroy();

        void onPause();

        void onRetry();

        void onStart();

        void onStop();

        void setPaused(boolean flag);

        void setScreenOn(boolean keep);

        boolean onKeyEvent(int keyCode, KeyEvent event);
    }

    interface VideoPlayerView extends View.OnClickListener {
        void addSurfaceCallback(SurfaceHolder.Callback callback);

        void hide();

        boolean isPlaying();

        void pause();

        void play();

        void release();

        void reset();

        void seekTo(int position);

        void setControlsVisible(boolean visibility);

        void setFullScreen(boolean landscape);

        void setItemState(int state, boolean countUrl);

        void setLoop(boolean loop);

        void setMuted(boolean muted);

        void setPlaying(boolean playing);

        /**
         * Takes both a surface callback and a GL renderer, so the view can draw through a
         * GLSurfaceView.
         */
        void setRenderer(SurfaceHolder.Callback callback, GLSurfaceView.Renderer renderer);

        void setSize(int width, int height);

        void setTextVisible(String text, boolean styled);

        void setTitle(String title);

        /**
         * The parameter is the VideoPresenter type from the action package, not the VideoPresenter
         * interface nested above. Because the two share a simple name, the fully qualified name is
         * needed here.
         */
        void setVideoListener(com.zaltatro.android.netmusic.discovery.flow.zone.moments.action.VideoPresenter listener);

        void setVolume(int volume);

        void show();

        void stop();

        void showError(String error);
    }

    interface VideoClickListener extends View.OnClickListener {
        void onNext();

        void onPrevious();

        /**
         * Receives the ProgressTracker that holds the playback progress added up so far.
         */
        void onProgressChanged(ProgressTracker tracker);
    }
}

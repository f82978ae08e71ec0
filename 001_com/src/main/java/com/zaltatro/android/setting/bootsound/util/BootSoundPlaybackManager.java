/*
 * Plays one boot sound through the playback service's preload slot and reports its lifecycle to a
 * single PathListener. play stores the path, registers the callback, preloads and starts playback;
 * the service then reports that same path as finished on prepare and as deleted on completion or
 * error. release stops playback, detaches the callback and clears the shared instance so the next
 * getInstance builds a new manager.
 */
package com.zaltatro.android.setting.bootsound.util;

import android.os.RemoteException;

import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BootSoundPlaybackManager {

    private volatile static BootSoundPlaybackManager instance;
    /**
     * Must be set before play, since every callback calls it without a null check.
     */
    private PathListener listener;
    /**
     * Last path passed to play; all three callbacks report this value.
     */
    private String path;
    private EmptyPlayerCallback playbackCallback = new EmptyPlayerCallback() {
        @Override
        public void onPrepared() throws RemoteException {
            listener.onRecordFinished(path);
        }

        @Override
        public void onCompletion() throws RemoteException {
            listener.onRecordDeleted(path);
        }

        @Override
        public void onError(int what, int extra) throws RemoteException {
            listener.onRecordDeleted(path);
        }
    };
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private BootSoundPlaybackManager() {
    }

    public static BootSoundPlaybackManager getInstance() {
        if (instance == null) {
            instance = new BootSoundPlaybackManager();
        }
        return instance;
    }

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    public void play(String path) {
        this.path = path;
        PlaybackServiceUtil.setFxCallback(playbackCallback);
        PlaybackServiceUtil.preloadPath(this.path);
        PlaybackServiceUtil.playPreloaded();
    }

    public void stop() {
        PlaybackServiceUtil.stopPreloaded();
    }

    public void release() {
        stop();
        PlaybackServiceUtil.setFxCallback((EmptyPlayerCallback) null);
        executor.shutdown();
        this.listener = null;
        this.executor = null;
        // Clearing the shared instance makes the next getInstance create a fresh manager with its
        // own executor.
        instance = null;
    }

    public interface PathListener {
        void onRecordFinished(String path);

        void onRecordDeleted(String path);
    }

}

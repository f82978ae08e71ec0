/*
 * Runs a file conversion through one lazily created player and reports progress to registered
 * IMediaConvertStateListener callbacks as numbered states. convert checks the source file, hands
 * the source and destination paths to the player and turns on autoStart. When the player reports
 * prepared, onPrepared starts it; completion and error events are forwarded as states. If the
 * factory returns null, every player call quietly does nothing.
 */
package com.zaltatro.common.player.manager;

import com.zaltatro.common.player.core.decoder.DecoderTypeDetector;
import com.zaltatro.common.player.kgplayer.KgPlayerBase;
import com.zaltatro.common.player.kgplayer.PlayerFactory;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

public class MediaConvertManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    protected static volatile MediaConvertManager instance;
    protected KgPlayerBase player;
    protected boolean autoStart = false;
    protected boolean errored = false;
    boolean converting = false;

    public static MediaConvertManager getInstance() {
        if (instance == null) {
            synchronized (MediaConvertManager.class) {
                if (instance == null) {
                    instance = new MediaConvertManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the player at most once and registers playerListener before any source is set, so
     * prepared, completion and error events reach this class.
     */
    protected void initPlayer() {
        if (this.player == null) {
            this.player = PlayerFactory.createPlayer();
            if (this.player != null) {
                this.player.setListeners(this.playerListener);
            }
        }
    }

    /**
     * Returns false when the factory gave no player; callers then return without acting.
     */
    protected boolean ensurePlayer() {
        if (this.player == null) {
            // Locks on DecoderTypeDetector.class rather than this class, so player creation is
            // serialized with any code that locks the same class.
            synchronized (DecoderTypeDetector.class) {
                initPlayer();
            }
        }
        return this.player != null;
    }

    public void setSource(String srcPath, String dstPath) {
        if (!ensurePlayer())
            return;
        this.player.setSource(srcPath, dstPath);
    }

    public void play() {
        if (!ensurePlayer())
            return;
        this.player.start();
    }

    /**
     * Forwards player events to the protected handlers, so a subclass can override those handlers
     * without touching the listener.
     */
    private KgPlayerBase.CombinedListener playerListener =
            new KgPlayerBase.CombinedListener() {
                @Override
                public void onError(KgPlayerBase mp, int what, int extra) {
                    MediaConvertManager.this.onError(what, extra);
                }

                @Override
                public void onCompletion(KgPlayerBase mp) {
                    MediaConvertManager.this.onCompletion();
                }

                @Override
                public void onPrepared(KgPlayerBase mp) {
                    if (DebugLog.DEBUG)
                        DebugLog.log("BaseMediaConvertManager", "onPrepared");
                    MediaConvertManager.this.onPrepared();
                }
            };

    protected ActionDispatcher callbacks = new ActionDispatcher();

    public void addCallback(IMediaConvertStateListener callback) {
        this.callbacks.addListener(callback);
    }

    public void removeCallback(IMediaConvertStateListener callback) {
        this.callbacks.removeListener(callback);
    }

    /**
     * A missing source file ends the call at once with the error state, what -1 and extra 0, and
     * the player is not touched.
     */
    public void convert(String srcPath, String dstPath) {
        if (!(new File(srcPath)).exists()) {
            /// 源文件不存在
            this.callbacks.dispatchStateWithArgs(3, -1, 0); // 出错
            return;
        }
        converting = false;
        setSource(srcPath, dstPath);
        // autoStart must be true by the time the player reports prepared, because only then does
        // onPrepared call play().
        setAutoStart(true);
    }

    public void setAutoStart(boolean value) {
        this.autoStart = value;
    }

    protected void onCompletion() {
        if (DebugLog.DEBUG)
            DebugLog.log("BaseMediaConvertManager", "onCompletion");
        this.callbacks.dispatchState(2); // 完成
    }

    /**
     * Playback is started before listeners hear the prepared state, so they get it after start()
     * has already been requested.
     */
    protected void onPrepared() {
        if (this.autoStart) {
            play();
            if (DebugLog.DEBUG)
                DebugLog.log("BaseMediaConvertManager", "AutoStart");
        }
        this.callbacks.dispatchState(1); // 已准备
    }

    protected void onError(int what, int extra) {
        if (DebugLog.DEBUG)
            DebugLog.log("BaseMediaConvertManager", "onError what=" + what + " extra=" + extra);
        this.callbacks.dispatchStateWithArgs(3, what, extra); // 出错
    }
}

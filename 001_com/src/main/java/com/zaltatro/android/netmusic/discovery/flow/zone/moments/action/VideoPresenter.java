/*
 * Drives the inline video player of a feed item: it binds a VideoBean to the view, handles clicks,
 * lifecycle calls and broadcasts, and mirrors events from the shared PlayerController onto the
 * view. Player events reach playerListener through a WeakPlayerCallback that the constructor
 * registers, and the listener posts its view changes to a main-looper Handler. progressUpdater
 * re-posts itself every second to push the player position into the view, the ProgressTracker and
 * video.current. onStop records in savedState whether the player was running, and onDestroy uses
 * that with playing to re-register the callback and replay. complete undoes the constructor's
 * registrations and releases the wake lock.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.discovery.flow.zone.model.VideoBean;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.contract.VideoContract;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.progress.ProgressTracker;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.video.VideoPresenterImpl;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.config.UnicomConfig;
import com.zaltatro.common.player.mv.state.PendingMvHolder;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.WeakPlayerCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.player.PlayerConstants;
import com.zaltatro.framework.service.player.PlayerController;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPresenter implements View.OnClickListener, VideoContract.VideoPresenter {
    /**
     * Static, so it is shared by every instance. SurfaceCallback writes it when the surface is
     * created and clears it when the surface is destroyed, and complete also clears it. The
     * handler that runs after onStop2 hands it to the player, which re-attaches a surface that was
     * created before playback began.
     */
    public static SurfaceHolder surface = null;

    private VideoBean video;
    /**
     * Holds the last value delivered to onSeek and is mirrored into view.seekTo. networkChecker
     * also reads it: on Wi-Fi with play type 2, any value below 100 cancels the download.
     */
    private int bufferPercent = 0;
    private PowerManager.WakeLock screenWakeLock = null;
    /**
     * Set true only in onStop2 and set false in onBufferUpdate and onResume2. It gates the
     * headset-pause broadcast, networkChecker, onStop and onDestroy.
     */
    private boolean playing = false;
    /**
     * Set only in onPause and never cleared here; once it is true, isReady returns true at its
     * first check.
     */
    private boolean stopped = false;
    /**
     * Written only by the play/pause button, so onBufferingEnd can tell a pause the user chose
     * from a stall caused by buffering.
     */
    private boolean userPaused = false;
    // MIN_VALUE: never stopped; MAX_VALUE: was playing when stopped; 0: was paused when stopped
    private int savedState = Integer.MIN_VALUE;
    /**
     * Pushes the player duration into view.setVolume; onPrepared posts it.
     */
    private Runnable durationUpdater = new Runnable() {
        @Override
        public final void run() {
            VideoPresenter.this.view.setVolume(PlayerController.getDuration());
        }
    };
    /**
     * Runs on the main looper. removeCallbacks before postDelayed collapses extra copies: onStop2
     * posts this runnable without removing earlier ones, but the next run leaves only one pending
     * copy, so the loop never ticks faster than once a second.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            int position = PlayerController.getPosition();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "current:" + position);
            }
            // The ProgressTracker is what the navigator later receives in onProgressChanged, so it
            // must advance on each tick.
            VideoPresenter.this.progressModel.advance(position);
            VideoPresenter.this.view.setItemState(position, false);
            // video is null before bindVideo or after bindVideo(null), and in that case only the
            // view and the tracker are updated.
            if (VideoPresenter.this.video != null) {
                VideoPresenter.this.video.current = position;
            }
            VideoPresenter.this.mainHandler.removeCallbacks(VideoPresenter.this.progressUpdater);
            VideoPresenter.this.mainHandler.postDelayed(VideoPresenter.this.progressUpdater, 1000L);
        }
    };
    /**
     * Each override calls super first. It changes fields and the controller on the calling thread,
     * but posts its view calls to mainHandler so they run on the main looper whatever thread
     * delivered the event.
     */
    private final PlayStateListener playerListener = new EmptyPlayerCallback() {
        @Override
        public final void onSeek(int i) throws RemoteException {
            super.onSeek(i);
            // Repeated equal values are dropped, so the view is not asked to seek again for the
            // same percentage.
            if (VideoPresenter.this.bufferPercent == i) {
                return;
            }
            VideoPresenter.this.bufferPercent = i;
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onBufferingUpdate percent:" + VideoPresenter.this.bufferPercent);
            }
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.view.seekTo(VideoPresenter.this.bufferPercent);
                }
            });
        }

        @Override
        public final void onStop2() throws RemoteException {
            super.onStop2();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onPlay");
            }
            // Marks playback as running. It then attaches the stored surface, sets the view to its
            // playing look and starts the progress loop.
            VideoPresenter.this.playing = true;
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    PlayerController.setDisplay(VideoPresenter.surface);
                    VideoPresenter.this.view.setMuted(false);
                    VideoPresenter.this.view.setFullScreen(false);
                    VideoPresenter.this.view.setLoop(true);
                    VideoPresenter.this.view.play();
                }
            });
            VideoPresenter.this.mainHandler.post(VideoPresenter.this.progressUpdater);
        }

        @Override
        public final void onPlay() throws RemoteException {
            super.onPlay();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onBufferingStart");
            }
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.view.seekTo(VideoPresenter.this.bufferPercent);
                    VideoPresenter.this.view.setMuted(true);
                }
            });
        }

        @Override
        public final void onBufferingEnd() throws RemoteException {
            super.onBufferingEnd();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onBufferingEnd");
            }
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.view.seekTo(VideoPresenter.this.bufferPercent);
                    VideoPresenter.this.view.setMuted(false);
                }
            });
            // resume after buffering unless the user paused (and it was not playing when stopped)
            if (!PlayerController.isPlaying() && (!VideoPresenter.this.userPaused || VideoPresenter.this.savedState == Integer.MAX_VALUE)) {
                PlayerController.play();
            }
        }

        @Override
        public final void onBufferUpdate(final int i, final int i2) throws RemoteException {
            super.onBufferUpdate(i, i2);
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onError what:" + i + " extra:" + i2);
            }
            VideoPresenter.this.playing = false;
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.updateControls();
                    if (VideoPresenter.this.view.isPlaying()) {
                        VideoPresenter.this.view.reset();
                    }
                    // Only the exact pair 21 and 13 selects the network-check message; every other
                    // pair gets the generic failure toast.
                    if (i == 21 && i2 == 13) {
                        ToastUtils.showToast(KGApplication.getContext(), "播放遇到问题，请检查网络是否正常");
                    } else {
                        ToastUtils.showToast(KGApplication.getContext(), "播放失败");
                    }
                }
            });
            // recordProgress must run while video.current still holds the last position. It
            // reports only when current is above 0, and the progress loop is cancelled after it.
            VideoPresenter.this.recordProgress();
            VideoPresenter.this.mainHandler.removeCallbacks(VideoPresenter.this.progressUpdater);
            VideoPresenter.this.controller.stopPlayback();
            VideoPresenter.this.resetProgressView();
        }

        @Override
        public final void onResume2() throws RemoteException {
            super.onResume2();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onCompletion");
            }
            // Unlike the failure path, this one always reports progress to the navigator, and it
            // sets current to 0 before doing so, so a replay starts from the beginning.
            VideoPresenter.this.playing = false;
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.updateControls();
                    VideoPresenter.this.view.reset();
                }
            });
            VideoPresenter.this.mainHandler.removeCallbacks(VideoPresenter.this.progressUpdater);
            if (VideoPresenter.this.video != null) {
                VideoPresenter.this.video.current = 0L;
            }
            VideoPresenter.this.controller.stopPlayback();
            VideoPresenter.this.navigator.onProgressChanged(VideoPresenter.this.progressModel);
            VideoPresenter.this.resetProgressView();
        }

        // Only stops the progress loop and clears the loop flag in the view. playing is left as it
        // is, so the headset and network checks still treat the video as active.
        @Override
        public final void onCompletion() throws RemoteException {
            super.onCompletion();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onPause");
            }
            VideoPresenter.this.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    VideoPresenter.this.view.setLoop(false);
                }
            });
            VideoPresenter.this.mainHandler.removeCallbacks(VideoPresenter.this.progressUpdater);
        }

        @Override
        public final void onPrepared() throws RemoteException {
            super.onPrepared();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "onPrepared");
            }
            VideoPresenter.this.mainHandler.post(VideoPresenter.this.durationUpdater);
        }
    };

    private VideoContract.VideoPlayerView view;

    /**
     * Only does work when the player type is SoftDeCodePlayer. It passes the GL context and
     * viewport to the player and has it render each frame; other player types draw through
     * SurfaceCallback instead.
     */
    public static class GlRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "SurfaceRenderer surfaceCreated playerType:" + PlayerController.getPlayerType());
            }
            if (PlayerController.getPlayerType() == PlayerConstants.PlayerType.SoftDeCodePlayer) {
                PlayerController.setGlContext(gl10);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl10, int i, int i2) {
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "SurfaceRenderer onSurfaceChanged w:" + i);
            }
            if (PlayerController.getPlayerType() == PlayerConstants.PlayerType.SoftDeCodePlayer) {
                PlayerController.setViewport(0, 0, i, i2);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl10) {
            if (PlayerController.getPlayerType() == PlayerConstants.PlayerType.SoftDeCodePlayer) {
                PlayerController.renderFrame();
            }
        }
    }

    /**
     * The counterpart of GlRenderer: when the player type is not SoftDeCodePlayer, it attaches and
     * detaches the holder directly. The static surface field is updated for every player type.
     */
    public static class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "surfaceCreated:" + surfaceHolder);
            }
            VideoPresenter.surface = surfaceHolder;
            if (PlayerController.getPlayerType() != PlayerConstants.PlayerType.SoftDeCodePlayer) {
                PlayerController.setDisplay(surfaceHolder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "surfaceDestroyed:" + surfaceHolder);
            }
            VideoPresenter.surface = null;
            if (PlayerController.getPlayerType() != PlayerConstants.PlayerType.SoftDeCodePlayer) {
                PlayerController.setDisplay(null);
            }
        }
    }

    private boolean hasNoVideo() {
        return this.video == null;
    }

    private ProgressTracker progressModel;

    private VideoContract.VideoClickListener navigator;

    private com.zaltatro.android.netmusic.discovery.flow.zone.moments.video.VideoPresenter controller;

    private Handler mainHandler;
    private SurfaceCallback surfaceCallback;
    private GlRenderer glRenderer;

    private WeakPlayerCallback playerBridge;
    private static final String TAG = "VideoPresenter";

    /**
     * The order matters. The view gets this presenter as its listener before any state is pushed,
     * the controller gets this as its listener, and the handler exists before the player callback
     * and the receivers can post to it. Registering the callback and the receivers is why complete
     * has to run later.
     */
    public VideoPresenter(VideoContract.VideoClickListener videoClickListener, VideoContract.VideoPlayerView videoPlayerView) {
        this.navigator = videoClickListener;
        this.view = videoPlayerView;
        this.view.setVideoListener(this);
        this.progressModel = new ProgressTracker();
        this.view.setItemState(0, false);
        this.view.setVolume(0);
        this.controller = new VideoPresenterImpl();
        this.controller.setListener(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.surfaceCallback = new SurfaceCallback();
        this.glRenderer = new GlRenderer();
        this.view.setRenderer(this.surfaceCallback, this.glRenderer);
        this.playerBridge = new WeakPlayerCallback(this.playerListener);
        PlayerController.addPlayerCallback(this.playerBridge);
        registerReceivers();
    }

    /**
     * Returns true at once for play type 1 or after onPause. Otherwise there must be a network,
     * and Wi-Fi is accepted. A user who is not logged in stops the player and is sent to
     * onPrevious. Having both the free-flow flag and the record flag, or traffic protection
     * switched off, allows playback. In the remaining case the player stops and onNext is called.
     */
    @Override
    public boolean isReady() {
        if (this.controller.getPlayType() == 1 || this.stopped) {
            return true;
        }
        if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
            return false;
        }
        boolean trafficProtected = CommonSettingPrefs.getInstance().isTrafficProtected();
        boolean freeFlowEnabled = UnicomConfig.isFreeFlowEnabled();
        boolean recordEnabled = PlaybackServiceUtil.isRecordEnabled();
        if (NetworkUtils.isWifi(KGApplication.getContext())) {
            return true;
        }
        if (!LoginManager.isLoggedIn()) {
            PlayerController.stop();
            this.navigator.onPrevious();
            return false;
        }
        if (freeFlowEnabled && recordEnabled) {
            return true;
        }
        if (!trafficProtected) {
            return true;
        }
        PlayerController.stop();
        this.navigator.onNext();
        return false;
    }

    @Override
    public boolean onKeyEvent(int i, KeyEvent keyEvent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed only while the view reports playing;
        // then it stops the loop and replays through the controller.
        if (i != 4 || !this.view.isPlaying()) {
            return false;
        }
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.controller.replay();
        this.view.reset();
        return true;
    }

    /**
     * Unregisters both receivers and the player callback and detaches the surface. onRetry then
     * reports progress and resets the view, and the wake lock is released.
     */
    @Override
    public void complete() {
        surface = null;
        PlayerController.setDisplay((SurfaceHolder) null);
        BroadcastUtils.unregisterReceiver(this.commandReceiver);
        BroadcastUtils.unregisterGlobal(this.networkReceiver);
        PlayerController.removePlayerCallback(this.playerBridge);
        onRetry();
        releaseScreenOn();
    }

    /**
     * A null bean still replaces the stored video and then returns without touching the view, so
     * later calls see hasNoVideo as true.
     */
    @Override
    public void bindVideo(VideoBean videoBean) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, String.valueOf(videoBean));
        }
        this.video = videoBean;
        if (this.video == null) {
            return;
        }
        this.view.showError(this.video.title);
        // A positive duration enables full-screen mode; updateControls applies the same rule again
        // later.
        this.view.setFullScreen(this.video.duration > 0);
        this.view.setTitle(this.video.getFormattedDuration());
        this.view.setTextVisible(this.video.cover, hasRemainingTime());
        this.view.setSize(this.video.width, this.video.height);
        // hide then show refreshes the view, and the bean reaches the controller only after the
        // view has been set up.
        this.view.hide();
        this.view.show();
        this.controller.setVideo(this.video);
        this.view.setControlsVisible(UnicomProxyHelper.isSyncLocked());
        this.view.setPlaying(false);
        this.view.setMuted(true);
    }

    /**
     * True for portrait frames: 720 by 1280 gives true, while 1280 by 720 or a square frame gives
     * false.
     */
    private boolean hasRemainingTime() {
        return this.video.height > this.video.width;
    }

    /**
     * The flag is ignored. Each call keeps the screen on and starts the view's playing state on
     * the main looper.
     */
    @Override
    public void setScreenOn(boolean z) {
        acquireScreenOn();
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoPresenter.this.view.play();
            }
        });
    }

    @Override
    public void setPaused(final boolean z) {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (z) {
                    ToastUtils.showToast(KGApplication.getContext(), "播放失败");
                }
                VideoPresenter.this.updateControls();
            }
        });
    }

    /**
     * The constructor calls this method. The command actions use local registration and
     * connectivity uses registerReceiver2, which complete undoes with unregisterReceiver and
     * unregisterGlobal.
     */
    public void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("init_mv_resetsurfacevisible");
        intentFilter.addAction("mv_headsetoff_pause_mvplay");
        BroadcastUtils.registerLocal(this.commandReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtils.registerReceiver2(this.networkReceiver, intentFilter2);
    }

    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.log(VideoPresenter.TAG, "action : " + action);
            }
            // A pending MV is played once: the surface callback is attached again first, and then
            // the holder is cleared so a repeated broadcast does nothing.
            if ("init_mv_resetsurfacevisible".equals(action)) {
                if (PendingMvHolder.pending != null) {
                    VideoPresenter.this.view.addSurfaceCallback(VideoPresenter.this.surfaceCallback);
                    PlayerController.playPendingMv(PendingMvHolder.pending.first, PendingMvHolder.pending.second, PendingMvHolder.pending.third);
                    PendingMvHolder.pending = null;
                    return;
                }
                return;
            }
            // Pauses only when this presenter has started playback and the player really is
            // playing, so it does not affect playback that another presenter owns.
            if ("mv_headsetoff_pause_mvplay".equals(action) && VideoPresenter.this.playing && PlayerController.isPlaying()) {
                PlayerController.pause();
            }
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
                VideoPresenter.this.onNetworkChanged();
            }
        }
    };

    /**
     * Runs 500 ms after the last connectivity change. When playback is active, ready and now on
     * Wi-Fi with play type 2, it cancels the download while the buffer is below 100.
     */
    private Runnable networkChecker = new Runnable() {
        @Override
        public void run() {
            // isReady can stop the player and move the navigator, so a network change can also
            // skip this item.
            if (!VideoPresenter.this.playing || !VideoPresenter.this.isReady()) {
                return;
            }
            boolean wifi = NetworkUtils.isWifi(KGApplication.getContext());
            if (VideoPresenter.this.controller.getPlayType() == 2 && wifi && VideoPresenter.this.bufferPercent < 100) {
                VideoPresenter.this.controller.cancelDownload();
            }
        }
    };

    /**
     * Sets stopped, which isReady checks first. It then stops the loop, shows the idle controls
     * and has the controller replay.
     */
    @Override
    public void onPause() {
        this.stopped = true;
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.view.setPlaying(false);
        this.view.setMuted(true);
        this.controller.replay();
    }

    @Override
    public void onStop() {
        // The screen lock is released even when nothing is playing.
        releaseScreenOn();
        if (!this.playing) {
            return;
        }
        // The callback is removed before playback stops, so the stop produces no listener events.
        // onDestroy adds the callback again.
        PlayerController.removePlayerCallback(this.playerBridge);
        this.mainHandler.removeCallbacks(this.progressUpdater);
        this.savedState = PlayerController.isPlaying() ? Integer.MAX_VALUE : 0;
        this.controller.stopPlayback();
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoPresenter.this.view.stop();
            }
        });
    }

    /**
     * Everything runs in one posted task, so stopping playback and resetting the controls happen
     * on the main looper in that order.
     */
    @Override
    public void onStart() {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoPresenter.this.controller.stopPlayback();
                VideoPresenter.this.updateControls();
                if (VideoPresenter.this.view.isPlaying()) {
                    VideoPresenter.this.view.reset();
                }
            }
        });
    }

    /**
     * The tracker gets the target before the player seeks, so the next tick advances from the new
     * position.
     */
    public void seekTo(int i) {
        this.progressModel.setLastProgress(i);
        PlayerController.seekTo(i);
    }

    /**
     * Debounces the check: each broadcast cancels the pending check, and a burst of changes within
     * 500 ms produces one check.
     */
    public void onNetworkChanged() {
        this.mainHandler.removeCallbacks(this.networkChecker);
        this.mainHandler.postDelayed(this.networkChecker, 500L);
    }

    /**
     * Reports progress before stopping, for the same reason as the failure path. It then resets
     * current to 0 and clears both the view and the progress display.
     */
    @Override
    public void onRetry() {
        recordProgress();
        this.controller.stopPlayback();
        this.mainHandler.removeCallbacks(this.progressUpdater);
        VideoBean videoBean = this.video;
        if (videoBean != null) {
            videoBean.current = 0L;
        }
        this.view.reset();
        resetProgressView();
    }

    private void acquireScreenOn() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "setScreenOn");
        }
        // Created lazily and once. Because it is not reference-counted, one release frees it
        // however many times acquire ran, and the isHeld check skips redundant acquires.
        if (this.screenWakeLock == null) {
            this.screenWakeLock = ((PowerManager) KGApplication.getContext().getSystemService("power")).newWakeLock(536870922, "kugou_screen_on");
            this.screenWakeLock.setReferenceCounted(false);
        }
        if (this.screenWakeLock.isHeld()) {
            return;
        }
        this.screenWakeLock.acquire();
    }

    private void releaseScreenOn() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "releaseScreenOn");
        }
        PowerManager.WakeLock wakeLock = this.screenWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            this.screenWakeLock.release();
        }
    }

    /**
     * Reports only when a video is bound and has a position above 0, so a video that never played
     * sends nothing.
     */
    private void recordProgress() {
        VideoBean videoBean = this.video;
        if (videoBean != null && videoBean.current > 0) {
            this.navigator.onProgressChanged(this.progressModel);
        }
    }

    private void updateControls() {
        // Full-screen is enabled only when a video is bound and its duration is positive; a null
        // video gives false and does not dereference it.
        this.view.setFullScreen((hasNoVideo() || this.video.duration <= 0) ? false : true);
        this.view.setPlaying(true);
        this.view.setMuted(false);
        this.view.setLoop(false);
        this.view.pause();
    }

    /**
     * Posted to the main looper because failure and completion callbacks call it off the listener
     * thread.
     */
    private void resetProgressView() {
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoPresenter.this.view.setVolume(0);
                VideoPresenter.this.view.setItemState(0, false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The exit button and the list play button share the stop-and-replay path. The play button
        // first needs a network (otherwise it shows a toast) and then isReady, which may stop the
        // player and redirect.
        if (id == R.id.btn_exit || id == R.id.kg_discovery_flow_list_item_play_button) {
            if (id == R.id.kg_discovery_flow_list_item_play_button) {
                if (!DisplayUtils.isNetworkAvailable(KGApplication.getContext())) {
                    ToastUtils.showToastRes(KGApplication.getContext(), R.string.no_network);
                    return;
                } else {
                    if (!isReady()) {
                        return;
                    }
                    this.view.setPlaying(false);
                    this.view.setMuted(true);
                }
            }
            this.mainHandler.removeCallbacks(this.progressUpdater);
            this.controller.replay();
            return;
        }
        if (id != R.id.kg_flow_moment_video_play_pause_btn) {
            if (id != R.id.kg_flow_moment_video_scale_btn) {
                return;
            }
            // The scale button runs the same stop-and-replay path with no network check.
            this.mainHandler.removeCallbacks(this.progressUpdater);
            this.controller.replay();
        } else {
            // Toggles playback on the player's real state and records the choice in userPaused,
            // which onBufferingEnd reads.
            if (PlayerController.isPlaying()) {
                this.userPaused = true;
                PlayerController.pause();
                return;
            }
            this.userPaused = false;
            PlayerController.play();
        }
    }

    @Override
    public void onDestroy() {
        // Works only after onStop saved a state while playing was true; MIN_VALUE means onStop
        // never got that far. It re-registers the callback that onStop removed, keeps the screen
        // on and replays.
        if (!this.playing || this.savedState == Integer.MIN_VALUE) {
            return;
        }
        PlayerController.addPlayerCallback(this.playerBridge);
        this.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                VideoPresenter.this.view.release();
            }
        });
        acquireScreenOn();
        this.controller.replay();
    }
}

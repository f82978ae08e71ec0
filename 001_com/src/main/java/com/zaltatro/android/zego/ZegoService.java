/*
 * Android service that hands each binding client a binder, which forwards its calls to one
 * ZegoPlayer. The player is created by reflection only after the plugin bundle's start callback
 * fires inside registerCallback. It is then shared through the player field, and unbind,
 * disconnect and destroy all release it. Creation and destruction also toggle an exit flag in
 * ZegoServiceUtil, which a delayed task checks before it kills the process. setMode, startSession
 * and attachListener use player without a null check, so clients must call them only after
 * registerCallback has reported success.
 */
package com.zaltatro.android.zego;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Method;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

public class ZegoService extends Service {

    /**
     * Null before the bundle callback loads it and after each release. Every binder method reads
     * it.
     */
    private ZegoApi.ZegoPlayer player;

    @Override
    public void onCreate() {
        if (DebugLog.isDebug()) {
            DebugLog.e("ZegoService", "onCreate");
        }
        // The delayed task scheduled in onDestroy reads this flag, so clearing it on creation lets
        // a service recreated within that delay skip the kill.
        ZegoServiceUtil.setExited(false);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugLog.isDebug()) {
            DebugLog.e("ZegoService", "onBind");
        }
        // Each bind gets a new binder. Its synchronized methods lock only that binder instance,
        // yet all binders share this service's player field.
        return new ZegoServiceBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (DebugLog.isDebug()) {
            DebugLog.e("ZegoService", "onUnbind");
        }
        // Unbinding destroys the player, so a client that binds again must call registerCallback
        // again to reload it.
        releasePlayer();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned unchanged; this override only adds logging.
        int r = super.onStartCommand(intent, flags, startId);
        if (DebugLog.isDebug()) {
            // a restarted sticky service gets a null intent
            DebugLog.e("ZegoService", "onStartCommand action = " + (intent != null ? intent.getAction() : null) + ", result = " + r);
        }
        return r;
    }

    @Override
    public void onDestroy() {
        if (DebugLog.isDebug()) {
            DebugLog.e("ZegoService", "onDestroy");
        }
        // The flag is set before the kill is scheduled, so the delayed check sees it unless
        // onCreate runs again first.
        ZegoServiceUtil.setExited(true);

        super.onDestroy();

        releasePlayer();
        // The pid of this service's own process is captured now for the delayed kill.
        scheduleProcessKill(android.os.Process.myPid());
    }

    private void releasePlayer() {
        if (player != null) {
            player.destroy();
            player = null;
        }
    }

    private void scheduleProcessKill(final int pid) {
        if (DebugLog.isDebug()) {
            DebugLog.e("ZegoService", "onEnd pid = " + pid);
        }

        // The kill runs on the main thread 3000 ms later, after onDestroy has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                // kill the process only if the service is still marked as exited
                if (ZegoServiceUtil.isExited()) {
                    android.os.Process.killProcess(pid);
                }
            }
        }, 3000);
    }

    class ZegoServiceBinder extends ZegoService2.ZegoServiceStub {

        private ZegoApi.ZegoPlayer loadZegoPlayer() {
            try {
                // The player class is looked up by name and its static getZegoPlayer is invoked. A
                // missing class, a missing method, a failed invoke or a failed cast all end in the
                // catch and return null.
                Class<?> clazz = Class.forName("com.zaltatro.android.zego.ZegoModule");
                if (clazz != null) {
                    Method clazzZegoModule = clazz.getMethod("getZegoPlayer");
                    if (clazzZegoModule != null) {
                        // The receiver is null because getZegoPlayer is called as a static method.
                        Object result = clazzZegoModule.invoke(null);
                        if (DebugLog.DEBUG) {
                            DebugLog.log("orionlog getZegoPlayer", " ---IZegoPlayer对象:" + result);
                        }
                        return (ZegoApi.ZegoPlayer) result;
                    }


                } else {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("orionlog getZegoPlayer", " --- ClazzZegoModule:" + clazz);
                    }
                }
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.logException("orionlog app", e);
                }
            }
            return null;
        }

        @Override
        public boolean isConnected() throws RemoteException {
            return player != null;
        }

        @Override
        public void registerCallback(final ZegoInitListener listener) throws RemoteException {
            // Loading waits for the bundle's onStart. The listener hears true only if a non-null
            // player was produced, and onFinish reports false without clearing player.
            Small.registerCallback(AppBundle.ANDROIDKUQUN, new Small.LifecycleCallback() {
                @Override
                public void onStart() {
                    player = loadZegoPlayer();
                    try {
                        // A RemoteException from a client that has gone away is printed and
                        // ignored.
                        listener.onInitResult(player != null);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        listener.onInitResult(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public synchronized void setMode(int playMode) throws RemoteException {
            // No null check here, so this needs the player to be loaded.
            player.setVolumeLevel(playMode);
        }

        @Override
        public synchronized void startSession(int playMode, String sessionInfo, ZegoStateListener listener)
                throws RemoteException {

            // This sets the volume level, stream id and listener on the player, then calls
            // stopPublishing. The player must already be loaded.
            player.setVolumeLevel(playMode);
            player.setPlayStreamId(sessionInfo);
            player.setListener(listener);

            player.stopPublishing();
        }

        @Override
        public synchronized void attachListener(int playMode, ZegoStateListener listener) throws RemoteException {
            // This sets the level and listener, then starts playback. The player must already be
            // loaded.
            player.setVolumeLevel(playMode);
            player.setListener(listener);
            player.startPlay();
        }

        @Override
        public synchronized void disconnect() throws RemoteException {
            // This destroys the player just as unbinding does; later calls fall into the null
            // branches until a reload.
            releasePlayer();
        }

        @Override
        public synchronized void registerListener(ZegoStateListener listener) throws RemoteException {
            if (player != null) {
                player.setListener(listener);
            }
        }

        @Override
        public synchronized void release() throws RemoteException {
            if (player != null) {
                player.stopPublishing();
            }
        }

        @Override
        public synchronized void stop() throws RemoteException {
            if (player != null) {
                // stop forwards to pausePlaying.
                player.pausePlaying();
            }
        }

        @Override
        public synchronized boolean isPlaying() throws RemoteException {
            if (player != null) {
                return player.isPlaying();
            }
            return false;
        }

        @Override
        public synchronized void setToken(String sessionId) throws RemoteException {
            if (player != null) {
                player.setPlayStreamId(sessionId);
            }
        }

        @Override
        public synchronized void pause() throws RemoteException {
            if (player != null) {
                // pause forwards to startPlay.
                player.startPlay();
            }
        }

        @Override
        public synchronized void setUserId(String userId) throws RemoteException {
            if (player != null) {
                player.setStreamId(userId);
            }
        }

        @Override
        public synchronized void resume() throws RemoteException {
            if (player != null) {
                // resume forwards to stopPlaying.
                player.stopPlaying();
            }
        }

        @Override
        public synchronized void setVolume(int volume) throws RemoteException {
            if (player != null) {
                player.setPlayVolume(volume);
            }
        }

        @Override
        public synchronized int connect(String token, String userId, boolean publish) throws RemoteException {
            if (player != null) {
                // The room join code passes straight back to the client; 0 without a player.
                return player.joinRoom(token, userId, publish);
            }
            return 0;
        }

        @Override
        public synchronized void setRoomId(String roomId) throws RemoteException {
            if (player != null) {
                player.setExtraInfo(roomId);
            }
        }

        @Override
        public synchronized void setBitrate(int bitrate) throws RemoteException {
            if (player != null) {
                // setBitrate forwards to setVideoMode.
                player.setVideoMode(bitrate);
            }
        }

        @Override
        public synchronized void setTimeout(int bitrate) throws RemoteException {
            if (player != null) {
                // setTimeout forwards its argument to setMicVolume.
                player.setMicVolume(bitrate);
            }
        }

        @Override
        public synchronized int getStatus() throws RemoteException {
            if (player != null) {
                // Returns the play quality, or 0 without a player.
                return player.getPlayQuality();
            }
            return 0;
        }

        @Override
        public synchronized int getVolume() throws RemoteException {
            if (player != null) {
                // getVolume returns the player's latency, or -1 without a player.
                return player.getLatency();
            }
            return -1;
        }

        @Override
        public synchronized void setQuality(int quality) throws RemoteException {
            if (player != null) {
                player.setCaptureMode(quality);
            }
        }

        @Override
        public synchronized void setAudioEnabled(boolean microphoneEnable, boolean otherEnable) throws RemoteException {
            if (player != null) {
                player.setMuteStates(microphoneEnable, otherEnable);
            }
        }

        @Override
        public synchronized void setParam(int type, String command) throws RemoteException {
            if (player != null) {
                player.sendSeatRule(type, command);
            }
        }

        @Override
        public synchronized String getSessionId() throws RemoteException {
            if (player != null) {
                return player.getStreamId();
            }
            return "";
        }

        @Override
        public synchronized void setDebug(boolean debug) throws RemoteException {
            if (player != null) {
                // setDebug forwards to setMute.
                player.setMute(debug);
            }
        }

        @Override
        public synchronized boolean isMuted() throws RemoteException {
            if (player != null) {
                // isMuted reports the player's recording state.
                return player.isRecording();
            }
            return false;
        }

        @Override
        public synchronized boolean isReady() throws RemoteException {
            if (player != null) {
                // isReady reports the player's mute state.
                return player.isMuted();
            }
            return false;
        }

        @Override
        public synchronized boolean isActive() throws RemoteException {
            if (player != null) {
                // isActive reports the player's own connection state, while isConnected above only
                // reports whether a player is loaded.
                return player.isConnected();
            }
            return false;
        }

        @Override
        public synchronized int getErrorCode() throws RemoteException {
            if (player != null) {
                // getErrorCode returns the player's volume.
                return player.getVolume();
            }
            return 0;
        }

        @Override
        public synchronized void reset() throws RemoteException {
            if (player != null) {
                // reset forwards to startRecord.
                player.startRecord();
            }
        }

        @Override
        public synchronized void flush() throws RemoteException {
            if (player != null) {
                // flush forwards to stopRecord.
                player.stopRecord();
            }
        }

        @Override
        public synchronized void configure(int quality, int playMode, boolean otherEnable) throws RemoteException {
            if (player != null) {
                // configure passes its three arguments to setPlayRange in the same order.
                player.setPlayRange(quality, playMode, otherEnable);
            }
        }

        @Override
        public synchronized void startPreview() throws RemoteException {
            if (player != null) {
                player.startPreview();
            }
        }

        @Override
        public synchronized void stopPreview() throws RemoteException {
            if (player != null) {
                player.stopPreview();
            }
        }

        @Override
        public synchronized int sendCommand(int type, int length, int ringLevel, String realMsg) throws RemoteException {
            if (player != null) {
                // The player's result is discarded, and the method answers 0 with or without a
                // player.
                player.sendMediaSideInfo(type, length, ringLevel, realMsg);
            }
            return 0;
        }

        @Override
        public synchronized String queryCommand(int type, int length, int ringLevel, String realMsg) throws RemoteException {
            if (player != null) {
                // The player's answer is discarded, and the method always returns "".
                player.queryMediaInfo(type, length, ringLevel, realMsg);
            }
            return "";
        }

        @Override
        public synchronized int requestCommand(int type, int length, int ringLevel, String realMsg) throws RemoteException {
            if (player != null) {
                // The player's result is discarded, and the method answers 0 with or without a
                // player.
                player.sendExtraData(type, length, ringLevel, realMsg);
            }
            return 0;
        }
    }
}

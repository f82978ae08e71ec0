/*
 * Singleton that caches the latest player session pushed from the playback service through a
 * binder listener. Registration passes the listener and this process id to the service's
 * checkPlayerState. If that fails, it is retried on demand from isRegistered. Each query reads
 * currentSession once and accepts it only when its token matches the caller's and the listener is
 * registered. Otherwise the query answers from an empty default session. Sessions that use the
 * DLNA player are answered by PlaybackServiceUtil instead of the cached values.
 */
package com.zaltatro.framework.service.util;

import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

public class MediaSessionController {
    /**
     * Field initializers, including sessionListener = null, run before this body. So the listener
     * is created here and is in place before register() hands it to the service.
     */
    public MediaSessionController() {
        sessionListener = new SessionListener();
        register();
    }

    private volatile boolean registered = false;

    /**
     * Tries to register again whenever the flag is false. Every session query therefore retries a
     * failed or cleared registration.
     */
    private boolean isRegistered() {
        if (registered) {
            return true;
        }

        register();
        if (registered) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that concurrent callers register only once. The flag stays false when the
     * service is not available or the remote call throws.
     */
    private synchronized void register() {
        if (registered) {
            return;
        }
        try {
            if (PlaybackServiceUtil.getService() != null) {
                registered = PlaybackServiceUtil.getService().checkPlayerState(sessionListener, android.os.Process.myPid());
            }

            if (registered) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGMediaController", "registerKGPlayerSessionListener success");
                }
            }
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
    }

    /**
     * Only clears the flag and makes no remote call. The next isRegistered call registers the
     * listener again.
     */
    public void unregister() {
        registered = false;
    }

    /**
     * Holder idiom: the instance, and with it the first registration, is created on the first
     * getInstance call.
     */
    private static class InstanceHolder {
        private static MediaSessionController instance = new MediaSessionController();
    }

    public static MediaSessionController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns the token of the cached session. Callers pass this token back to the other queries
     * to show which session they mean.
     */
    public int getCurrentState() {
        KGPlayerSessionEntity kgPlayerSession = currentSession;
        if (kgPlayerSession != null) {
            return kgPlayerSession.getToken();
        }
        return defaultSession.getToken();
    }

    /**
     * A match needs a non-null session, an equal token and a successful registration. Checking
     * registration may trigger a registration attempt.
     */
    private boolean isSessionMatch(int curToken, KGPlayerSessionEntity kgPlayerSession) {
        if (kgPlayerSession == null) {
            return false;
        }
        if (curToken != kgPlayerSession.getToken()) {
            return false;
        }
        if (!isRegistered()) {
            return false;
        }
        return true;
    }

    /**
     * Estimates the live position for a non-DLNA session. Example: a session with position 10000,
     * duration 11000, updated 2000 ms ago, state 5 and state2 1 gives min(11000, 12000) = 11000.
     * With state2 0 or 2, the result is min(11000, 10000) = 10000.
     */
    public long getCurrentPosition(int curToken) {
        long curPos = defaultSession.getPosition();
        KGPlayerSessionEntity kgPlayerSession = currentSession;
        if (!isSessionMatch(curToken, kgPlayerSession)) {
            return curPos;
        }
        if (kgPlayerSession.isUsingDLNAPlayer()) {
            return PlaybackServiceUtil.checkPosition(false);
        }
        // Milliseconds since the service last pushed this session. It is only added on when the
        // state says playback is advancing.
        long time = SystemClock.elapsedRealtime() - kgPlayerSession.getUpdateTime();
        curPos = Math.min(kgPlayerSession.getDuration(), kgPlayerSession.getPosition());
        if (kgPlayerSession.getState() == 5) {
            if (kgPlayerSession.getState2() != 0
                    && kgPlayerSession.getState2() != 2) {
                curPos = Math.min(kgPlayerSession.getDuration(), kgPlayerSession.getPosition() + time);
            }
        }
        return curPos;
    }

    /**
     * The default session's duration is used when no matching session exists. DLNA sessions ask
     * the playback service instead.
     */
    public long getDuration(int curToken) {
        long duration = defaultSession.getDuration();
        KGPlayerSessionEntity kgPlayerSession = currentSession;
        if (!isSessionMatch(curToken, kgPlayerSession)) {
            return duration;
        }
        if (kgPlayerSession.isUsingDLNAPlayer()) {
            return PlaybackServiceUtil.checkDuration(false);
        } else {
            return kgPlayerSession.getDuration();
        }
    }

    /**
     * Apart from DLNA, only state 5 counts as playing.
     */
    public boolean isPlaying(int curToken) {
        KGPlayerSessionEntity kgPlayerSession = currentSession;
        if (!isSessionMatch(curToken, kgPlayerSession)) {
            return false;
        }
        if (kgPlayerSession.isUsingDLNAPlayer()) {
            return PlaybackServiceUtil.checkPlaying(false);
        } else if (kgPlayerSession.getState() == 5) {
            return true;
        }
        return false;
    }

    /**
     * A matching session counts here only when it uses the DLNA player.
     */
    public boolean isRingtonePlaying(int curToken) {
        KGPlayerSessionEntity kgPlayerSession = currentSession;
        if (!isSessionMatch(curToken, kgPlayerSession)) {
            return false;
        }
        if (kgPlayerSession.isUsingDLNAPlayer()) {
            return true;
        }
        return false;
    }

    /**
     * Never replaced, so the fallback position and duration always come from a freshly constructed
     * entity.
     */
    private KGPlayerSessionEntity defaultSession = new KGPlayerSessionEntity();
    /**
     * Written only by the binder callback and read into a local once by each query. A query
     * therefore sees one consistent session.
     */
    private KGPlayerSessionEntity currentSession;

    private IKGPlayerSessionListener sessionListener = null;

    private class SessionListener extends IKGPlayerSessionListener.Stub {

        @Override
        public void onSessionChanged(KGPlayerSessionEntity kgPlayerSession) throws RemoteException {
            if (kgPlayerSession != null) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("KGMediaController", "onKGPlayerSessionChanged = " + kgPlayerSession.toString());
                }
                currentSession = kgPlayerSession;
                BroadcastUtils.dispatch(new Intent("music_alarm_refresh_progressbar"), true);
            }
        }


    }
}

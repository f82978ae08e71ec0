package com.zaltatro.framework.service;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.service.ErrorReporter;
import com.zaltatro.framework.event.EventBus;
import com.zaltatro.framework.event.Subscriber;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Playback service that also acts as lock-screen listener and notification callback. Its binder
 * operations go through PlaybackStub.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener, NotificationCallback, KugouPlaybackAction{
    public PlaybackHandler handler;
    private MiniLyricController miniLyricController;
    private HandlerThread handlerThread;
    // 监测播放进度的广播接收类
    private MonitorPlayerProgressReceiver progressReceiver = null;
    private KGPlayerManager playerManager;
    private com.zaltatro.framework.service.channel.ShakeDetector fileManager = null;
    private com.zaltatro.framework.service.channel.ChannelOperator channelController = null;
    // 收音机控制类
    private final com.zaltatro.framework.service.fm.FmController fmController;
    // 监测网络状态的广播接收类
    private ListenNetStateReceiver netStateReceiver = null;
    private com.zaltatro.android.kuqun.player.KuqunMusicPlayer kuqunPlayer = null;
    private KuqunPlayer kuqunPlayer2 = null;
    private RingtonePlayerManager playbackUtil;
    private com.zaltatro.framework.player.PlayerHelper playerHelper = null;
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    /**
     * A single stub per service instance. Its methods read and write this service's player fields
     * directly, so every client using this binder shares them.
     */
    private final IBinder binder = new PlaybackStub();
    public final int firstCode;
    public final int secondCode;
    public final int thirdCode;
    public final int fourthCode;
    private boolean firstFlag;
    private boolean secondFlag;
    private final PlaybackServiceHelper serviceHelper;
    private long timeValue;
    private boolean thirdFlag;
    private boolean fourthFlag;
    public int currentValue;
    private final Handler serviceHandler;

    /**
     * Binder stub reached through IKugouPlaybackService; calls from other processes arrive on
     * binder threads, so these methods can run concurrently. Most calls forward to one of two
     * players, kuqunPlayer2 (KuqunPlayer) or kuqunPlayer (KuqunMusicPlayer). When the chosen
     * player is null, the method returns a fixed default, calls clearKuqunPlayer, or waits for a
     * player through EventBus, depending on the method.
     */
    class PlaybackStub extends IKugouPlaybackService.Stub {

        ExecutorService executor = Executors.newSingleThreadExecutor();


        /**
         * Returns false after clearKuqunPlayer when no player is bound, so a false result does not
         * by itself mean the key check failed.
         */
        @Override
        public boolean checkKeyTimed(String key, String timeStr, long timeout) {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.checkKeyTimed(key, timeStr, timeout);
            } else {
                clearKuqunPlayer();
                return false;
            }
        }

        @Override
        public void setDescription(String str) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setDescription(str);
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void registerListener(int type, KuqunPlayerCallback callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.registerListener(type, callback);
            } else {
                clearKuqunPlayer();
            }
        }


        /**
         * The static KuqunPlayer calls from here to setIcon need no bound instance, so they work
         * even while kuqunPlayer2 is null. getTitle and getArtist below are static as well.
         */
        @Override
        public boolean isFlagSet(int flag) throws RemoteException {
            return KuqunPlayer.isFlagSet(flag);
        }

        @Override
        public void setFocusable(boolean flag) throws RemoteException {
            KuqunPlayer.setFocusable(flag);
        }

        @Override
        public boolean canJoinKuqun(KuqunInfo kuqunInfo) throws RemoteException {
            return KuqunPlayer.canJoinKuqun(kuqunInfo);
        }

        @Override
        public void setTimeoutMs(int timeoutMs) throws RemoteException {
            KuqunPlayer.setTimeoutMs(timeoutMs);
        }

        @Override
        public void setKey(String key) throws RemoteException {
            KuqunPlayer.setKey(key);
        }

        @Override
        public void setIcon(final String icon) throws RemoteException {
            KuqunPlayer.setIcon(icon);
        }

        /**
         * When kuqunPlayer2 is null the level is not dropped. This subscribes to EventBus and, on
         * success, stores the delivered object as kuqunPlayer2 and then applies the level.
         * setNickname, setAutoClose, setCallbackKuqun, setBounds and setTagValue defer the same
         * way. Every other kuqunPlayer2 setter drops the call when no player is bound.
         */
        @Override
        public void setLevel(final int level) throws RemoteException {
            if (kuqunPlayer2 == null) {
                // load the kuqun player first, then apply the call to it
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    // The field is assigned before the value is applied, so later calls reach the
                    // player directly instead of subscribing again. Each call made while the field
                    // is still null adds its own subscriber.
                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setLevel(level);
                    }


                    // On failure the requested level is lost; only clearKuqunPlayer runs and
                    // nothing is retried here.
                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setLevel(level);
            }
        }

        @Override
        public void setNickname(final String nickname) throws RemoteException {
            if (kuqunPlayer2 == null) {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setNickname(nickname);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setNickname(nickname);
            }
        }

        @Override
        public String getTitle() throws RemoteException {
            return KuqunPlayer.getTitle();
        }

        @Override
        public String getArtist() throws RemoteException {
            return KuqunPlayer.getArtist();
        }

        /**
         * getMusic, getFavorite, getFavoriteByName and getFavoriteList all return null and call
         * clearKuqunPlayer when unbound. Callers must handle null.
         */
        @Override
        public KGMusic getMusic() throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getMusic();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper getFavorite() throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavorite();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper getFavoriteByName(String name) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteByName(name);
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        /**
         * Reaches the player only when PlaybackServiceUtil.isFeesBlocked() returns true and a
         * player is bound. Otherwise it returns -1, so callers cannot tell the two cases apart.
         * Unlike most neighbours, it does not call clearKuqunPlayer.
         */
        @Override
        public int getFavoriteCount() throws RemoteException {
            if (PlaybackServiceUtil.isFeesBlocked() && kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteCount();
            } else {
                return -1;
            }
        }

        /**
         * Both favourite-state queries return false when unbound without calling clearKuqunPlayer,
         * so false also covers "no player".
         */
        @Override
        public boolean isFavoriteSaved() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isFavoriteSaved();
            } else {
                return false;
            }
        }

        @Override
        public boolean isFavoriteSynced() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isFavoriteSynced();
            } else {
                return false;
            }
        }

        @Override
        public void setAutoClose(final boolean autoClose) {
            if (kuqunPlayer2 == null) {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setAutoClose(autoClose);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            } else {
                kuqunPlayer2.setAutoClose(autoClose);
            }
        }

        /**
         * Same gate as getFavoriteCount: null both when isFeesBlocked() is false and when no
         * player is bound.
         */
        @Override
        public KGMusicWrapper[] getTrackList() {
            if (PlaybackServiceUtil.isFeesBlocked() && kuqunPlayer2 != null) {
                return kuqunPlayer2.getTrackList();
            } else {
                return null;
            }
        }

        @Override
        public KGMusicFavWrapper[] getFavoriteList() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getFavoriteList();
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        /**
         * Returns 0 when unbound, and clearKuqunPlayer runs as well.
         */
        @Override
        public int getSize() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getSize();
            } else {
                clearKuqunPlayer();
                return 0;
            }
        }

        /**
         * Returns 0 without a player, which is the same value as the first position. getSize also
         * returns 0 when unbound and can tell the cases apart.
         */
        @Override
        public int getIndex() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.getIndex();
            } else {
                return 0;
            }
        }

        /**
         * Does nothing when no player is bound, with no clearKuqunPlayer call unlike onReset.
         * resetPlayhead and setModeWithDelay behave the same way.
         */
        @Override
        public void onChange() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.onChange();
            }
        }

        @Override
        public void onReset() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.onReset();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void setAngle(int angle) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setAngle(angle);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public boolean isIndexValid(int index) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isIndexValid(index);
            } else {
                return false;
            }
        }


        /**
         * From here the calls go to kuqunPlayer. When it is null they do nothing or return false
         * or null, and they never call clearKuqunPlayer.
         */
        @Override
        public void setKuqunCallbackByName(String name, KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.setCallbackByName(name, callback);
            }
        }

        @Override
        public void onComplete() throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.onComplete();
            }
        }

        @Override
        public void playMusicWith(KGMusic music, KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.playMusic(music, callback);
            }
        }

        @Override
        public void playFileWith(KGFile file, KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.playFile(file, callback);
            }
        }

        @Override
        public void onLoad() {
            if (kuqunPlayer != null) {
                kuqunPlayer.onLoad();
            }
        }

        @Override
        public void setRepeatMode(int repeatMode) {
            if (kuqunPlayer != null) {
                kuqunPlayer.setRepeatMode(repeatMode);
            }
        }

        @Override
        public void onUnload() {
            if (kuqunPlayer != null) {
                kuqunPlayer.onUnload();
            }
        }

        @Override
        public boolean hasSubtitle(String name) {
            if (kuqunPlayer != null) {
                return kuqunPlayer.hasSubtitle(name);
            } else {
                return false;
            }
        }

        @Override
        public boolean containsId(long id) {
            if (kuqunPlayer != null) {
                return kuqunPlayer.containsId(id);
            } else {
                return false;
            }
        }

        @Override
        public boolean isFavouriteOnly() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isFavouriteOnly();
            } else {
                return false;
            }
        }

        @Override
        public boolean isMarked() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isMarked();
            } else {
                return false;
            }
        }

        @Override
        public boolean isVipTrack() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isVipTrack();
            } else {
                return false;
            }
        }

        @Override
        public boolean isFreeTrial() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isFreeTrial();
            } else {
                return false;
            }
        }

        /**
         * Reads kuqunPlayer2, not kuqunPlayer like the surrounding track queries, so its result
         * depends on which player is bound.
         */
        @Override
        public boolean isDownloadable() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isDownloadable();
            } else {
                return false;
            }
        }

        @Override
        public String getTrackTitle() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.getTrackTitle();
            } else {
                return null;
            }
        }

        @Override
        public KGMusicWrapper getNextTrack() throws RemoteException {
            if (kuqunPlayer != null) {
                return kuqunPlayer.getNextTrack();
            } else {
                return null;
            }
        }

        @Override
        public void setKuqunCallback(KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.setCallback(callback);
            }
        }

        @Override
        public void removeCallback(KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.removeCallback(callback);
            }
        }

        @Override
        public void setKeyTime(String keys, long timeMillis) {
            if (kuqunPlayer != null) {
                kuqunPlayer.setKeyTime(keys, timeMillis);
            }
        }

        /**
         * Defers through EventBus like setLevel when no player is bound. setKuqunListener just
         * below drops its listener in the same situation.
         */
        @Override
        public void setCallbackKuqun(final KuqunPlayerListener callback)
                throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setCallback(callback);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setCallback(callback);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        /**
         * Drops the listener and calls clearKuqunPlayer when unbound. It does not wait for a
         * player the way setCallbackKuqun does.
         */
        @Override
        public void setKuqunListener(final KuqunPlayerListener callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setListener(callback);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void setVolumeLevel(int level) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setVolumeLevel(level);
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public boolean isLiked() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isLiked();
            } else {
                return false;
            }
        }


        /**
         * Unlike isLiked, isRemixed and the other flag queries, this calls clearKuqunPlayer when
         * no player is bound.
         */
        @Override
        public boolean isExplicit() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isExplicit();
            } else {
                clearKuqunPlayer();
                return false;
            }
        }

        @Override
        public boolean isRemixed() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isRemixed();
            } else {
                return false;
            }
        }

        @Override
        public boolean isInstrumental() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isInstrumental();
            } else {
                return false;
            }
        }

        @Override
        public boolean isMono() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isMono();
            } else {
                return false;
            }
        }

        @Override
        public boolean isStereo() {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.isStereo();
            } else {
                return false;
            }
        }


        @Override
        public void setModeWithDelay(boolean enabled, int delay) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setModeWithDelay(enabled, delay);
            }
        }

        @Override
        public void setBounds(final int type, final int volume) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setBounds(type, volume);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setBounds(type, volume);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        @Override
        public void setPosRange(int startPos, int endPos) {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setPosRange(startPos, endPos);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void clearTrackState() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.clearTrackState();
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void resetPlayhead() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.resetPlayhead();
            }
        }

        @Override
        public void flushCache() {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.flushCache();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void rebuildIndex() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.rebuildIndex();
            } else {
                clearKuqunPlayer();
            }
        }


        @Override
        public void setSticky(boolean sticky) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setSticky(sticky);
            } else {
                clearKuqunPlayer();
            }
        }

        @Override
        public void setTagValue(final int id, final int keysValue, final String obj) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setTagValue(id, keysValue, obj);
            } else {
                EventBus.getInstance().subscribe(new Subscriber() {
                    @Override
                    public void onSuccess(Object result) {
                        bindPlayer((KuqunPlayer) result);
                    }

                    public void bindPlayer(KuqunPlayer listener) {
                        kuqunPlayer2 = listener;
                        kuqunPlayer2.setTagValue(id, keysValue, obj);
                    }

                    @Override
                    public void onFailure(Object error) {
                        clearKuqunPlayer();
                    }
                });
            }
        }

        /**
         * Callers get -2 when no player is bound, while findIndex returns -1 for the same case, so
         * the no-player value differs between these two methods.
         */
        @Override
        public int insertItem(int first, int second, int third, String text)
                throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.insertItem(first, second, third, text);
            } else {
                clearKuqunPlayer();
                return -2;
            }
        }

        @Override
        public String formatItem(int type, String text) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.formatItem(type, text);
            } else {
                clearKuqunPlayer();
                return null;
            }
        }

        @Override
        public int findIndex(int type, String text) throws RemoteException {
            if (kuqunPlayer2 != null) {
                return kuqunPlayer2.findIndex(type, text);
            } else {
                clearKuqunPlayer();
                return -1;
            }
        }

        @Override
        public void addMusicWith(KGMusic music, KuqunPlayerListener conn) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.addMusic(music, conn);
            }
        }

        @Override
        public void addFileWith(KGFile file, KuqunPlayerListener conn) throws RemoteException {
            if (kuqunPlayer != null) {
                kuqunPlayer.addFile(file, conn);
            }
        }

        /**
         * poolIndex selects the action. 1 resets state and ignores flag, 2 sets the flag and 3
         * sets the extra flag. Any other value does nothing, as does a null kuqunPlayer.
         */
        @Override
        public void setFlagForIndex(int poolIndex, boolean flag) throws RemoteException {
            if (kuqunPlayer != null) {
                switch (poolIndex) {
                    case 1:
                        kuqunPlayer.resetState();
                        break;
                    case 2:
                        kuqunPlayer.setFlag(flag);
                        break;
                    case 3:
                        kuqunPlayer.setExtraFlag(flag);
                }
            }
        }

        @Override
        public boolean isSaved() {
            if (kuqunPlayer != null) {
                return kuqunPlayer.isSaved();
            } else {
                return false;
            }
        }

        /**
         * There is no null check here. playerHelper starts as null and must be assigned before
         * this is called, otherwise a NullPointerException leaves the stub.
         */
        @Override
        public boolean isCached() {
            return playerHelper.isCached();
        }

        /**
         * The player manager calls below have no null or exception handling of their own, so
         * whatever getPlayerManager() or the manager throws propagates out of the stub.
         */
        @Override
        public boolean isOpen() throws RemoteException {
            return getPlayerManager().isOpen();
        }

        @Override
        public void setTransparent(boolean transparent) throws RemoteException {
            getPlayerManager().setTransparent(transparent);
        }

        @Override
        public boolean isClosed() throws RemoteException {
            return getPlayerManager().isClosed();
        }

        @Override
        public void setHasFocus(boolean hasFocus) throws RemoteException {
            getPlayerManager().setHasFocus(hasFocus);
        }

        @Override
        public boolean hasValue(String value) throws RemoteException {
            return getPlayerManager().hasValue(value);
        }

        @Override
        public boolean isLocal() throws RemoteException {
            return getPlayerManager().isLocal();
        }

        @Override
        public void setAutoPlay(boolean playOnPrepared)
                throws RemoteException {
            getPlayerManager().setAutoPlay(playOnPrepared);
        }

        @Override
        public void setTagInfo(String audioPath, String title, int songId)
                throws RemoteException {
            getPlayerManager().setTagInfo(audioPath, title, songId);
        }

        @Override
        public void setRange(int howMany, int offset, int sampleRate)
                throws RemoteException {
            getPlayerManager().setRange(howMany, offset, sampleRate);
        }

        @Override
        public void writeChunk(int x, int y, byte[] fftData)
                throws RemoteException {
            getPlayerManager().writeChunk(x, y, fftData);
        }

        @Override
        public void setEqualizerBands(int bandIndex, int gainLevel,
                                      float[] boost, float[] cut) throws RemoteException {
            getPlayerManager().setEqualizerBands(bandIndex, gainLevel, boost, cut);
        }

        @Override
        public void checkForUpdate() {
            getPlayerManager().checkForUpdate();
        }

        @Override
        public boolean isUpdateAvailable() throws RemoteException {
            return getPlayerManager().isUpdateAvailable();
        }

        @Override
        public void setShuffleEnabled(boolean enabled) throws RemoteException {
            getPlayerManager().setShuffleEnabled(enabled);
        }

        @Override
        public void setPlayModeValue(int enabled) throws RemoteException {
            getPlayerManager().setPlayModeValue(enabled);
        }

        @Override
        public void seekToIndex(int index) throws RemoteException {
            getPlayerManager().seekToIndex(index);
        }

        @Override
        public boolean isUpToDate() throws RemoteException {
            return getPlayerManager().isUpToDate();
        }

        @Override
        public void setLooping(boolean looping) throws RemoteException {
            getPlayerManager().setLooping(looping);
        }

        /**
         * This is the only manager call wrapped in try/catch. Any exception goes to ErrorReporter
         * and the caller gets false instead of an exception.
         */
        @Override
        public boolean isAutoPlay() throws RemoteException {
            try {
                return getPlayerManager().isAutoPlay();
            } catch (Exception e) {
                ErrorReporter.report(e);
                return false;
            }
        }
    }

}

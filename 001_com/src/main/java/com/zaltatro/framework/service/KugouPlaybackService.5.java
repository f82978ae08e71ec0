package com.zaltatro.framework.service;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.netmusic.radio.runner.RunnerRadioState;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.core.FileServiceStatus;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.observer.ServiceObserver;
import com.zaltatro.common.player.engine.core.PlayerEngineStatus;
import com.zaltatro.common.player.manager.PlayerStateListener;
import com.zaltatro.common.service.ExceptionReporter;
import com.zaltatro.common.setting.SettingManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.fm.FmPlaybackController;
import com.zaltatro.framework.service.module.ChannelManager;
import com.zaltatro.framework.service.module.PendingTaskManager;
import com.zaltatro.framework.service.module.PlaybackExtension;
import com.zaltatro.framework.service.module.ServiceModuleManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Remote clients reach the music, radio and ringtone players through PlaybackBinder. The service
 * itself is also the lock screen callback and a service observer, so those callbacks arrive on the
 * same object that owns the player managers.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.Callback, ServiceObserver,
        KugouPlaybackAction {
    /**
     * Public so the binder can post to it. refreshChannel counts on removeMessages(1) leaving no
     * older copy of message 1 behind.
     */
    public ServiceHandler serviceHandler;
    private ServiceModuleManager moduleManager;
    private HandlerThread handlerThread;
    private ListenNetStateReceiver listenNetStateReceiver = null;
    private MonitorPlayerProgressReceiver monitorPlayerProgressReceiver = null;
    /**
     * The pending task, extension, channel and kuqun managers start as null. A binder call that
     * reaches one before it is assigned throws a NullPointerException, which the binder catches
     * and reports.
     */
    private PendingTaskManager pendingTaskManager = null;
    private PlaybackExtension playbackExtension = null;
    private ChannelManager channelManager = null;
    private KuqunPlayerManager kuqunPlayerManager = null;
    private KuqunPlayerCallback kuqunPlayerCallback = null;
    /**
     * Built during field initialisation with a reference to this service, so the receiver is bound
     * to this instance before the constructor body runs. Final fields set in the constructor, such
     * as fmPlaybackController, are not yet assigned at that point.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    /**
     * Final, so each type value is assigned once and cannot change while clients are bound.
     */
    public final int typeMusic;
    public final int typeRadio;
    public final int typeRingtone;
    public final int typeKuqun;
    private final FmPlaybackController fmPlaybackController;
    private long lastActionTime;
    private boolean isStarted;
    private boolean isForeground;
    public int playState;

    /**
     * Binder handed to clients; each call is forwarded to the music, radio or ringtone
     * player and any failure is reported instead of being thrown across the process boundary.
     */
    class PlaybackBinder extends IPlaybackService.Stub {
        /**
         * A single worker thread, so tasks submitted here run one at a time in submission order,
         * on a thread separate from the binder threads that deliver the calls.
         */
        ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Binder calls run on the binder thread pool, not the main thread. Each failure path
         * returns a neutral value (false, 0, "" or null), so a caller cannot tell a failure from a
         * genuine false or empty answer. Only the exception report shows which one happened.
         */
        @Override
        public boolean isDlnaMode() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaMode();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaConnected() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaConnected();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void setDlnaMode(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setDlnaMode(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public boolean connectDlnaDevice(String deviceId) throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().connectDlnaDevice(deviceId);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean switchDlnaPlayback(boolean enabled) throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().switchDlnaPlayback(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaPlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaPlaying();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public String getDlnaDeviceId() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getDlnaDeviceId();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        @Override
        public void setMusicVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setVolume(volume);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setDlnaVolume(int volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setDlnaVolume(volume);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public boolean isDlnaAvailable() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaAvailable();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void seekDlna(int position) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().seekDlna(position);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public int getDlnaVolume() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getDlnaVolume();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0;
            }
        }

        @Override
        public void setDlnaPlayMode(int mode) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setDlnaPlayMode(mode);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public String getDlnaDeviceName() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getDlnaDeviceName();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        @Override
        public String getDlnaDeviceType() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getDlnaDeviceType();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        /**
         * Returns null on failure, unlike the string getters, which return "". Callers must
         * null-check the search info.
         */
        @Override
        public SSDPSearchInfo getDlnaSearchInfo() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getDlnaSearchInfo();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }

        @Override
        public String sendDlnaRequest(String first, String second, String third) throws RemoteException {
            // If an exception is thrown, any text the player already wrote is dropped and the
            // caller gets "" rather than a partial answer.
            try {
                // the player writes its answer into the builder
                StringBuilder builder = new StringBuilder();
                KugouPlaybackService.this.getMusicPlayerManager().sendDlnaRequest(first, second, third, builder);
                // An empty builder also yields "", so an empty reply and a failed request look the
                // same to the client.
                return builder.toString();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        @Override
        public boolean disconnectDlnaDevice(String deviceId) throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().disconnectDlnaDevice(deviceId);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        /**
         * Reads a static status, so it still answers when the music player manager cannot be
         * reached. false covers both not ready and a failed read.
         */
        @Override
        public boolean isFileServiceReady() throws RemoteException {
            try {
                return FileServiceStatus.isServiceReady();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        /**
         * Same static check for the player engine; false covers both not ready and a failed read.
         */
        @Override
        public boolean isPlayerEngineReady() throws RemoteException {
            try {
                return PlayerEngineStatus.isReady();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void resetPlayback() throws RemoteException {
            try {
                KugouPlaybackService.this.resetPlayback();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        /**
         * If pendingTaskManager is still null, the NullPointerException is reported and the call
         * returns normally, so the client gets no sign that nothing ran.
         */
        @Override
        public void executePendingTask() throws RemoteException {
            try {
                KugouPlaybackService.this.pendingTaskManager.execute();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setChannel(Channel channel) throws RemoteException {
            try {
                KugouPlaybackService.this.channelManager.setChannel(channel);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public boolean isChannelEnabled() throws RemoteException {
            try {
                return KugouPlaybackService.this.channelManager.isChannelEnabled();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void setChannelEnabled(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.channelManager.setChannelEnabled(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        /**
         * Debounced refresh: any pending message 1 is dropped and a new one is posted 300 ms out,
         * so several calls within 300 ms leave a single message. For example, calls at 0 ms and
         * 200 ms leave one message, due at 500 ms.
         */
        @Override
        public void refreshChannel() throws RemoteException {
            try {
                KugouPlaybackService.this.serviceHandler.removeMessages(1);
                KugouPlaybackService.this.serviceHandler.sendEmptyMessageDelayed(1, 300L);
                // The channel is disabled at once, not when the delayed message fires. If either
                // handler call throws first, this line is skipped and the channel keeps its
                // current state.
                KugouPlaybackService.this.channelManager.setChannelEnabled(false);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public Channel getChannel() throws RemoteException {
            try {
                return KugouPlaybackService.this.channelManager.getChannel();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }

        /**
         * This method has no try/catch, so a runtime exception from setChannelMode goes back to
         * the caller instead of being reported. The call is static and does not depend on the
         * channelManager field being assigned.
         */
        @Override
        public void setChannelMode(int mode) throws RemoteException {
            ChannelManager manager = KugouPlaybackService.this.channelManager;
            ChannelManager.setChannelMode(mode);
        }

        @Override
        public void startExtension() throws RemoteException {
            try {
                KugouPlaybackService.this.playbackExtension.start();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void stopExtension() throws RemoteException {
            try {
                KugouPlaybackService.this.playbackExtension.stop();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void startRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().start();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void pauseRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().pause();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void resumeRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().resume();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void stopRadio() throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().stop();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public boolean isRadioPlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().isPlaying();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isRadioBuffering() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().isBuffering();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        /**
         * The player reports position as an int. It is widened to long for the interface, and 0 is
         * returned on failure, the same as a real position of zero.
         */
        @Override
        public long getRadioPosition() throws RemoteException {
            int position;
            try {
                position = KugouPlaybackService.this.getRadioPlayerManager().getPosition();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0L;
            }
            return position;
        }

        /**
         * Same widening as getRadioPosition, so a failed call reads as a zero-length radio item.
         */
        @Override
        public long getRadioDuration() throws RemoteException {
            int duration;
            try {
                duration = KugouPlaybackService.this.getRadioPlayerManager().getDuration();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0L;
            }
            return duration;
        }

        /**
         * The cast keeps only the low 32 bits, so positions above Integer.MAX_VALUE change value:
         * 2147483648L arrives as -2147483648 and 4294967296L as 0.
         */
        @Override
        public void seekRadio(long position) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().seekTo((int) position);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setRadioVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().setVolume(volume);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void addRadioListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().addPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void addMusicListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().addPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void removeMusicListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().removePlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void removeRadioListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().removePlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public long getCurrentRadioId() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().getCurrentRadioId();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0L;
            }
        }

        @Override
        public void setRadioPlayMode(int mode) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().setPlayMode(mode);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setRadioQuality(int quality) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().setQuality(quality);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public int getRadioPlayMode() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().getPlayMode();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0;
            }
        }

        /**
         * entrys and index go to the player without checks here. A null array or an out-of-range
         * index is up to the player manager, and any exception it throws is reported.
         */
        @Override
        public void playRadioList(RadioEntry[] entrys, int index) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().playRadioList(entrys, index);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public RadioEntry getCurrentRadio() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().getCurrentRadio();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }

        /**
         * Copies the list into a new array for the binder. If getRadioList returns null, the
         * NullPointerException is reported and null is returned, so callers must handle null as
         * well as an empty array.
         */
        @Override
        public RadioEntry[] getRadioList() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRadioPlayerManager().getRadioList().toArray(new RadioEntry[0]);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return null;
            }
        }

        @Override
        public void clearRadioList() throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().clearRadioList();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void applyRadioExtras(Bundle bundle) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().applyExtras(bundle);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void playRadioById(String radioId, int index) throws RemoteException {
            try {
                KugouPlaybackService.this.getRadioPlayerManager().playRadio(radioId, index);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        /**
         * Only a switch value of exactly 1 counts as enabled; 0, 2 or any other value gives false,
         * as does a failed read.
         */
        @Override
        public boolean isSettingEnabled() throws RemoteException {
            boolean result = false;
            try {
                return SettingManager.getInstance().getSwitchValue() == 1 ? true : result;
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaSearching() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaSearching();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isDlnaReady() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().isDlnaReady();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void startDlnaSearch() throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().startDlnaSearch();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void stopDlnaSearch() throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().stopDlnaSearch();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void playRingtone(SimpleRingtone ringtone) throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().play(ringtone);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void pauseRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().pause();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void resumeRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().resume();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void stopRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().stop();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setRingtoneVolume(float volume) throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().setVolume(volume);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        /**
         * Position comes back as an int here, while the radio getters widen theirs to long.
         */
        @Override
        public int getRingtonePosition() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRingtonePlayerManager().getPosition();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0;
            }
        }

        /**
         * "" on failure, so an empty path can mean either no ringtone or a failed call.
         */
        @Override
        public String getRingtonePath() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRingtonePlayerManager().getPath();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        @Override
        public void startRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().start();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void releaseRingtone() throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().release();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public boolean isCurrentRingtone(SimpleRingtone ringtone) throws RemoteException {
            try {
                return KugouPlaybackService.this.getRingtonePlayerManager().isCurrent(ringtone);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public boolean isRingtonePlaying() throws RemoteException {
            try {
                return KugouPlaybackService.this.getRingtonePlayerManager().isPlaying();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return false;
            }
        }

        @Override
        public void addRingtoneListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().addPlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void removeRingtoneListener(PlayerStateListener listener) throws RemoteException {
            try {
                KugouPlaybackService.this.getRingtonePlayerManager().removePlayStateListener(listener);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void setKeepPlaying(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setKeepPlaying(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void updateSongInfo(long songId, String first, String second) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().updateSongInfo(songId, first, second);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void updateSongInfo(String first, String second) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().updateSongInfo(first, second);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void updateSongInfo(String first, String second, int value) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().updateSongInfo(first, second, value);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public void updateSongFile(KGFile file) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().updateSongFile(file);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        /**
         * 0 on failure, so a failed call reads the same as a player reporting state 0.
         */
        @Override
        public int getPlayState(boolean enabled) throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getPlayState(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0;
            }
        }

        @Override
        public int getPlayState() throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().getPlayState();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return 0;
            }
        }

        @Override
        public void setSilentMode(boolean enabled) throws RemoteException {
            try {
                KugouPlaybackService.this.getMusicPlayerManager().setSilentMode(enabled);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
            }
        }

        @Override
        public String resolveSongPath(String path) throws RemoteException {
            try {
                return KugouPlaybackService.this.getMusicPlayerManager().resolveSongPath(path);
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                return "";
            }
        }

        @Override
        public void startRunnerRadioService(boolean enabled, int mode) throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.logError("toarh", "startRunnerRadioService \u540e\u53f0");
            }
        }

        @Override
        public void stopRunnerRadioService() throws RemoteException {
            if (DebugLog.DEBUG) {
                DebugLog.logError("toarh", "stopRunnerRadioService \u540e\u53f0");
            }
        }

        /**
         * Reads static runner state. A failure is reported, also logged when DebugLog.DEBUG is
         * set, and then treated as not running.
         */
        @Override
        public boolean isRunnerRunning() throws RemoteException {
            try {
                return RunnerRadioState.isRunnerRunning();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("torah", "isRunnerRunning\u540e\u53f0 " + e1);
                }
                return false;
            }
        }

        /**
         * A failure is reported and treated as inactive, so false does not prove the runner is
         * idle.
         */
        @Override
        public boolean isRunnerActive() throws RemoteException {
            try {
                return RunnerRadioState.isRunnerActive();
            } catch (Exception e1) {
                ExceptionReporter.report(e1);
                if (DebugLog.DEBUG) {
                    DebugLog.logDebug("torah", "isRunnerRunning\u540e\u53f0 " + e1);
                }
                return false;
            }
        }
    }
}

package com.zaltatro.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import android.os.Bundle;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.player.manager.PlayerStateListener;

/**
 * Binder interface of KugouPlaybackService, implemented by its binder class. The service runs in the app's own
 * process, so asInterface answers the local binder object itself.
 */
public interface IPlaybackService extends IInterface {

    boolean isDlnaMode() throws RemoteException;

    boolean isDlnaConnected() throws RemoteException;

    void setDlnaMode(boolean enabled) throws RemoteException;

    boolean connectDlnaDevice(String deviceId) throws RemoteException;

    boolean switchDlnaPlayback(boolean enabled) throws RemoteException;

    boolean isDlnaPlaying() throws RemoteException;

    String getDlnaDeviceId() throws RemoteException;

    void setMusicVolume(float volume) throws RemoteException;

    void setDlnaVolume(int volume) throws RemoteException;

    boolean isDlnaAvailable() throws RemoteException;

    void seekDlna(int position) throws RemoteException;

    int getDlnaVolume() throws RemoteException;

    void setDlnaPlayMode(int mode) throws RemoteException;

    String getDlnaDeviceName() throws RemoteException;

    String getDlnaDeviceType() throws RemoteException;

    SSDPSearchInfo getDlnaSearchInfo() throws RemoteException;

    String sendDlnaRequest(String first, String second, String third) throws RemoteException;

    boolean disconnectDlnaDevice(String deviceId) throws RemoteException;

    boolean isFileServiceReady() throws RemoteException;

    boolean isPlayerEngineReady() throws RemoteException;

    void resetPlayback() throws RemoteException;

    void executePendingTask() throws RemoteException;

    void setChannel(Channel channel) throws RemoteException;

    boolean isChannelEnabled() throws RemoteException;

    void setChannelEnabled(boolean enabled) throws RemoteException;

    void refreshChannel() throws RemoteException;

    Channel getChannel() throws RemoteException;

    void setChannelMode(int mode) throws RemoteException;

    void startExtension() throws RemoteException;

    void stopExtension() throws RemoteException;

    void startRadio() throws RemoteException;

    void pauseRadio() throws RemoteException;

    void resumeRadio() throws RemoteException;

    void stopRadio() throws RemoteException;

    boolean isRadioPlaying() throws RemoteException;

    boolean isRadioBuffering() throws RemoteException;

    long getRadioPosition() throws RemoteException;

    long getRadioDuration() throws RemoteException;

    void seekRadio(long position) throws RemoteException;

    void setRadioVolume(float volume) throws RemoteException;

    void addRadioListener(PlayerStateListener listener) throws RemoteException;

    void addMusicListener(PlayerStateListener listener) throws RemoteException;

    void removeMusicListener(PlayerStateListener listener) throws RemoteException;

    void removeRadioListener(PlayerStateListener listener) throws RemoteException;

    long getCurrentRadioId() throws RemoteException;

    void setRadioPlayMode(int mode) throws RemoteException;

    void setRadioQuality(int quality) throws RemoteException;

    int getRadioPlayMode() throws RemoteException;

    void playRadioList(RadioEntry[] entrys, int index) throws RemoteException;

    RadioEntry getCurrentRadio() throws RemoteException;

    RadioEntry[] getRadioList() throws RemoteException;

    void clearRadioList() throws RemoteException;

    void applyRadioExtras(Bundle bundle) throws RemoteException;

    void playRadioById(String radioId, int index) throws RemoteException;

    boolean isSettingEnabled() throws RemoteException;

    boolean isDlnaSearching() throws RemoteException;

    boolean isDlnaReady() throws RemoteException;

    void startDlnaSearch() throws RemoteException;

    void stopDlnaSearch() throws RemoteException;

    void playRingtone(SimpleRingtone ringtone) throws RemoteException;

    void pauseRingtone() throws RemoteException;

    void resumeRingtone() throws RemoteException;

    void stopRingtone() throws RemoteException;

    void setRingtoneVolume(float volume) throws RemoteException;

    int getRingtonePosition() throws RemoteException;

    String getRingtonePath() throws RemoteException;

    void startRingtone() throws RemoteException;

    void releaseRingtone() throws RemoteException;

    boolean isCurrentRingtone(SimpleRingtone ringtone) throws RemoteException;

    boolean isRingtonePlaying() throws RemoteException;

    void addRingtoneListener(PlayerStateListener listener) throws RemoteException;

    void removeRingtoneListener(PlayerStateListener listener) throws RemoteException;

    void setKeepPlaying(boolean enabled) throws RemoteException;

    void updateSongInfo(long songId, String first, String second) throws RemoteException;

    void updateSongInfo(String first, String second) throws RemoteException;

    void updateSongInfo(String first, String second, int value) throws RemoteException;

    void updateSongFile(KGFile file) throws RemoteException;

    int getPlayState(boolean enabled) throws RemoteException;

    int getPlayState() throws RemoteException;

    void setSilentMode(boolean enabled) throws RemoteException;

    String resolveSongPath(String path) throws RemoteException;

    void startRunnerRadioService(boolean enabled, int mode) throws RemoteException;

    void stopRunnerRadioService() throws RemoteException;

    boolean isRunnerRunning() throws RemoteException;

    boolean isRunnerActive() throws RemoteException;

    abstract class Stub extends Binder implements IPlaybackService {
        private static final String DESCRIPTOR = "com.zaltatro.framework.service.IPlaybackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the stub behind the binder, or null for a null binder or one that belongs to
         * another process.
         */
        public static IPlaybackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlaybackService) {
                return (IPlaybackService) local;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

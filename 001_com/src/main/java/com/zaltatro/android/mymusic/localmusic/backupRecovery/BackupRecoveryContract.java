/*
 * Declares the two callback contracts for backing up and recovering local songs. BackupCallback
 * receives progress, status, messages, loaded songs and completion or cancellation events.
 * BackupView is what a screen implements to show empty states, messages, device lists, song lists
 * and progress, and to report whether the user cancelled.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;

import java.util.ArrayList;
import java.util.List;

public interface BackupRecoveryContract {

    /**
     * Receives events from a running backup or recovery, from onStart through size updates and
     * loaded songs to onFinish, onError or onCancel.
     */
    interface BackupCallback {

        int getStatus();

        void onSizeUpdate(long oldBytes);

        void onResult(String result, String message);

        void onError(String message);

        void onStart();

        void onMessage(String message);

        void onSongsLoaded(List<KGSong> list, int status);

        void onFinish();

        void setLoading(boolean loading);

        void onItemsLoaded(ArrayList<KGSong> items);

        void onCancel();
        void onFileResult(String minimStr, String result);
    }
    /**
     * Implemented by the screen; isCancelled lets the running work ask whether the user has
     * stopped it.
     */
    interface BackupView {

        void showEmpty();

        void hideContent();

        void showMessage(String message);

        void showResult(boolean success, String message);

        Context getContext2();

        void setBusy(boolean busy);

        void hideDialog();

        /**
         * showDevices and updateDevices take the same arguments, a status flag plus the device
         * list parsed from DeviceInforsResult.
         */
        void showDevices(int hasrecoverin, ArrayList<DeviceInforsResult.DeviceSubEntity> devices);

        void setProgress(long totalBytes, boolean startswitch);

        void showSongs(List<KGSong> list, int status, boolean isFirstRemote, boolean update);

        void updateDevices(int hasrecoverin, ArrayList<DeviceInforsResult.DeviceSubEntity> devices);

        void dismissProgressDialog();

        void setEnabled(boolean isEnable);

        boolean isCancelled();

    }
}

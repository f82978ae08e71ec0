package com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.BackupRecoveryContract;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.CloudOperationResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.CloudDeviceFetcher;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.DeleteCloudSongs;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.GetCloudAllFiles;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The backup and recovery page's logic: the user's devices that back up their local music to the
 * cloud, the songs the chosen device backed up (all pages), which of them are on this phone, and
 * deleting songs from that backup. Requests run on an io thread; the page hears on the main thread.
 */
public class BackupRecoveryPresenter implements BackupRecoveryContract.BackupCallback {

    private static final String TAG = "BackupAndRecoveryPresenter";
    /** The backup is the device's local list, as audio. */
    private static final int LOCAL_LIST_ID = 0;
    private static final String MODULE = "local";
    private static final String MEDIA_TYPE = "audio";
    private static final String SOURCE = "本地音乐/恢复助手";

    private final BackupRecoveryContract.BackupView view;
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();
    private ArrayList<DeviceInforsResult.DeviceSubEntity> devices = new ArrayList<>();
    private final ArrayList<KGSong> songs = new ArrayList<>();
    private long userId;
    /** The mid of the device whose songs are shown (the user's last choice until the devices load). */
    private String deviceId;
    private String deviceName;
    private int selectedIndex = -1;

    public BackupRecoveryPresenter(BackupRecoveryContract.BackupView view) {
        this.view = view;
    }

    /** The user the page works for; the last chosen device is stored per user. */
    @Override
    public void onSizeUpdate(long userId) {
        this.userId = userId;
    }

    /** The mid of the device the user chose last time. */
    @Override
    public void onError(String deviceId) {
        this.deviceId = deviceId;
    }

    /** The device name the title shows. */
    @Override
    public void onMessage(String titleName) {
        this.deviceName = titleName;
    }

    /** The position of the shown device in the device list. */
    @Override
    public int getStatus() {
        return selectedIndex;
    }

    /**
     * Fetches the devices. On the page's first visit the tip dialog comes first (it loads the only
     * device or opens the picker); otherwise the last chosen device is loaded, the only one, or the
     * picker opens. None shows the empty page, a failed request the refresh page.
     */
    @Override
    public void setLoading(final boolean firstEnter) {
        add(Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, ArrayList<DeviceInforsResult.DeviceSubEntity>>() {
            @Override
            public ArrayList<DeviceInforsResult.DeviceSubEntity> call(Object o) {
                DeviceInforsResult result = new CloudDeviceFetcher().fetch();
                if (result == null || result.getStatus() != 1) {
                    return null;
                }
                return result.getDevices() != null ? result.getDevices() : new ArrayList<DeviceInforsResult.DeviceSubEntity>();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<DeviceInforsResult.DeviceSubEntity>>() {
            @Override
            public void call(ArrayList<DeviceInforsResult.DeviceSubEntity> list) {
                if (list == null) {
                    view.hideContent();
                    return;
                }
                devices = list;
                int last = indexOf(deviceId);
                if (firstEnter) {
                    view.updateDevices(Math.max(last, 0), devices);
                } else if (devices.isEmpty()) {
                    view.showEmpty();
                } else if (last >= 0 || devices.size() == 1) {
                    DeviceInforsResult.DeviceSubEntity device = devices.get(Math.max(last, 0));
                    onFileResult(device.name, device.deviceId);
                    onResult(device.deviceId, device.name);
                } else {
                    view.hideContent();
                    view.showDevices(0, devices);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.hideContent();
            }
        }));
    }

    /** The only device is loaded directly. */
    @Override
    public void onStart() {
        if (devices.isEmpty()) {
            view.showEmpty();
            return;
        }
        DeviceInforsResult.DeviceSubEntity device = devices.get(0);
        onFileResult(device.name, device.deviceId);
        onResult(device.deviceId, device.name);
    }

    /** The title was tapped: the device picker opens on the shown device. */
    @Override
    public void onFinish() {
        view.showDevices(selectedIndex, devices);
    }

    /** Remembers the device as the user's choice and shows its name in the title. */
    @Override
    public void onFileResult(String name, String mid) {
        deviceId = mid;
        deviceName = name;
        selectedIndex = indexOf(mid);
        AudioSettingsPreferences.getInstance().setLastSelectDeviceMid(mid, userId);
        AudioSettingsPreferences.getInstance().setLastSelectDeviceName(name, userId);
        view.showResult(devices.size() > 1, name);
    }

    /** Loads every page of the device's backed-up songs, then marks those that are on this phone. */
    @Override
    public void onResult(final String mid, String name) {
        if (TextUtils.isEmpty(mid)) {
            view.showEmpty();
            return;
        }
        add(Observable.just(mid).observeOn(Schedulers.io()).map(new Func1<String, ArrayList<KGSong>>() {
            @Override
            public ArrayList<KGSong> call(String reqMid) {
                return fetchAllSongs(reqMid);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<KGSong>>() {
            @Override
            public void call(ArrayList<KGSong> list) {
                view.dismissProgressDialog();
                if (list == null) {
                    view.hideContent();
                    return;
                }
                songs.clear();
                songs.addAll(list);
                if (songs.isEmpty()) {
                    view.showEmpty();
                    return;
                }
                view.setProgress(songs.size(), true);
                view.showSongs(new ArrayList<KGSong>(songs), 0, true, true);
                onSongsLoaded(new ArrayList<KGSong>(songs), 0);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.dismissProgressDialog();
                view.hideContent();
            }
        }));
    }

    /** Checks again which of the songs are on this phone; the list redraws from curPosition on. */
    @Override
    public void onSongsLoaded(final List<KGSong> list, final int curPosition) {
        if (list == null || list.isEmpty()) {
            return;
        }
        add(Observable.just(list).observeOn(Schedulers.io()).subscribe(new Action1<List<KGSong>>() {
            @Override
            public void call(List<KGSong> songList) {
                BackupPresenter.checkLocalSongs(songList, curPosition);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DebugLog.logException(throwable);
            }
        }));
    }

    /** Deletes the songs from the shown device's backup; the page hears whether the cloud accepted it. */
    @Override
    public void onItemsLoaded(final ArrayList<KGSong> items) {
        add(Observable.just(items).observeOn(Schedulers.io()).map(new Func1<ArrayList<KGSong>, Boolean>() {
            @Override
            public Boolean call(ArrayList<KGSong> list) {
                ArrayList<String> hashes = new ArrayList<>();
                ArrayList<Long> mixSongIds = new ArrayList<>();
                for (KGSong song : list) {
                    hashes.add(song.getHash());
                    mixSongIds.add(song.getMixId());
                }
                CloudOperationResult result = new DeleteCloudSongs().deleteCloudSongs(deviceId, hashes, mixSongIds);
                return result != null && result.getStatus() == 1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                view.setBusy(success);
                if (success) {
                    songs.removeAll(items);
                    if (songs.isEmpty()) {
                        view.showEmpty();
                    } else {
                        view.setProgress(songs.size(), false);
                        view.showSongs(new ArrayList<KGSong>(songs), 0, true, true);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.setBusy(false);
            }
        }));
    }

    /** The page goes: work still running is dropped. */
    @Override
    public void onCancel() {
        synchronized (subscriptions) {
            for (Subscription subscription : subscriptions) {
                subscription.unsubscribe();
            }
            subscriptions.clear();
        }
    }

    private void add(Subscription subscription) {
        synchronized (subscriptions) {
            subscriptions.add(subscription);
        }
    }

    private int indexOf(String mid) {
        if (TextUtils.isEmpty(mid)) {
            return -1;
        }
        for (int i = 0; i < devices.size(); i++) {
            if (mid.equals(devices.get(i).deviceId)) {
                return i;
            }
        }
        return -1;
    }

    /** All songs of the device's backup, page by page, or null when a request failed. */
    private ArrayList<KGSong> fetchAllSongs(String mid) {
        ArrayList<KGSong> all = new GetCloudAllFiles().fetchAll(mid, LOCAL_LIST_ID, MODULE, MEDIA_TYPE, SOURCE);
        if (DebugLog.enabled && all != null) {
            DebugLog.log(TAG, "device " + mid + ": " + all.size() + " songs");
        }
        return all;
    }
}

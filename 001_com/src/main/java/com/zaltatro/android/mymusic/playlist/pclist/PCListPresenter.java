package com.zaltatro.android.mymusic.playlist.pclist;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.CloudOperationResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.CloudDeviceFetcher;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.DeleteCloudSongs;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol.GetCloudAllFiles;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.scan.ScanResultApplier;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the PC default list screen: the user's PC devices that back up their list to the cloud, the
 * songs that one device backed up (all pages), which of them are downloaded here, and deletes songs
 * from a device's list. Requests run on an io thread; results reach the callback on the main thread.
 */
public class PCListPresenter {

    private static final String TAG = "PCDefaultListPresenter";
    /** Device type of a PC in the cloud's device list. */
    private static final int DEVICE_TYPE_PC = 0;
    /** The list is fetched from the device's default list, as audio. */
    private static final int DEFAULT_LIST_ID = 0;
    private static final String MODULE = "pc";
    private static final String MEDIA_TYPE = "audio";
    private static final String SOURCE = "PC默认列表";

    /** A song of the list as the delete request names it. */
    public static class SongItem {
        public String musicKey;
        public long songId;
    }

    private final PCListContract.PCListCallback view;
    private final ArrayList<Subscription> subscriptions = new ArrayList<>();

    public PCListPresenter(PCListContract.PCListCallback view) {
        this.view = view;
    }

    /**
     * Fetches the PC devices. None shows the empty page, one is selected and its list loaded, and
     * several open the picker. A failed request shows the refresh page.
     */
    public void loadDevices() {
        add(Observable.just((Object) null).observeOn(Schedulers.io()).map(new Func1<Object, ArrayList<DeviceInforsResult.DeviceSubEntity>>() {
            @Override
            public ArrayList<DeviceInforsResult.DeviceSubEntity> call(Object o) {
                ArrayList<DeviceInforsResult.DeviceSubEntity> devices = fetchPcDevices();
                view.onError();
                return devices;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<DeviceInforsResult.DeviceSubEntity>>() {
            @Override
            public void call(ArrayList<DeviceInforsResult.DeviceSubEntity> devices) {
                if (devices == null) {
                    view.onEditStart();
                    return;
                }
                view.onDevicesUpdated(devices);
                if (devices.isEmpty()) {
                    view.onLoadingChanged(true);
                } else if (devices.size() == 1) {
                    DeviceInforsResult.DeviceSubEntity device = devices.get(0);
                    selectDevice(device);
                    view.onEmpty();
                    loadPlaylist(device.deviceId, false);
                } else {
                    view.onSelectModeChanged(false);
                    view.onNetworkChanged(false);
                    view.onRefreshingChanged(true);
                    view.onDevicesLoaded(0, devices);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onEditStart();
            }
        }));
    }

    /**
     * Loads every page of the device's list. refresh also fetches the devices again, so the picker
     * and the device's name and sync time are up to date.
     */
    public void loadPlaylist(final String mid, final boolean refresh) {
        if (TextUtils.isEmpty(mid)) {
            view.onLoadingChanged(true);
            return;
        }
        add(Observable.just(mid).observeOn(Schedulers.io()).map(new Func1<String, PlaylistResult>() {
            @Override
            public PlaylistResult call(String reqMid) {
                PlaylistResult result = new PlaylistResult();
                if (refresh) {
                    result.devices = fetchPcDevices();
                }
                result.songs = fetchAllSongs(reqMid);
                view.onError();
                return result;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistResult>() {
            @Override
            public void call(PlaylistResult result) {
                if (result.devices != null) {
                    view.onDevicesUpdated(result.devices);
                    for (DeviceInforsResult.DeviceSubEntity device : result.devices) {
                        if (mid.equals(device.deviceId)) {
                            selectDevice(device);
                            break;
                        }
                    }
                }
                view.onEmpty();
                if (result.songs == null) {
                    view.onEditStart();
                } else if (result.songs.isEmpty()) {
                    view.onSongsLoaded(result.songs);
                    view.onLoadingChanged(true);
                } else {
                    view.onSongsLoaded(result.songs);
                    view.onRefresh();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onEditStart();
            }
        }));
    }

    /**
     * Deletes the songs from the device's list; the callback gets whether the cloud accepted it and
     * the songs asked for.
     */
    public void deleteSongs(final ArrayList<SongItem> items, final String mid) {
        add(Observable.just(items).observeOn(Schedulers.io()).map(new Func1<ArrayList<SongItem>, Boolean>() {
            @Override
            public Boolean call(ArrayList<SongItem> songItems) {
                ArrayList<String> hashes = new ArrayList<>();
                ArrayList<Long> mixSongIds = new ArrayList<>();
                for (SongItem item : songItems) {
                    hashes.add(item.musicKey);
                    mixSongIds.add(item.songId);
                }
                CloudOperationResult result = new DeleteCloudSongs().deleteCloudSongs(mid, hashes, mixSongIds);
                return result != null && result.getStatus() == 1;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                view.onPlaylistsLoaded(success, items);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                view.onPlaylistsLoaded(false, items);
            }
        }));
    }

    /**
     * Marks which songs are downloaded on this device, then hands them back to the list.
     */
    public void updateSongStates(final ArrayList<KGSong> songs) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        add(Observable.just(songs).observeOn(Schedulers.io()).map(new Func1<ArrayList<KGSong>, ArrayList<KGSong>>() {
            @Override
            public ArrayList<KGSong> call(ArrayList<KGSong> list) {
                ScanResultApplier.applySongScan(list, true);
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ArrayList<KGSong>>() {
            @Override
            public void call(ArrayList<KGSong> list) {
                view.onSongsAdded(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public void release() {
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

    /** Remembers the device as the user's last choice and shows its name and sync time. */
    private void selectDevice(DeviceInforsResult.DeviceSubEntity device) {
        long userId = UserVipHelper.getLoginUserId();
        AudioSettingsPreferences.getInstance().setLastPcSelectDeviceMid(userId, device.deviceId);
        AudioSettingsPreferences.getInstance().setLastPcSelectDeviceName(userId, device.name);
        view.onSongInfoUpdated(device.deviceId, device.name,
                DateFormatUtils.format("yyyy-MM-dd HH:mm", device.updateTime), device.vmid);
    }

    /** The user's PC devices, or null when the request failed. */
    private ArrayList<DeviceInforsResult.DeviceSubEntity> fetchPcDevices() {
        DeviceInforsResult result = new CloudDeviceFetcher().fetch();
        if (result == null || result.getStatus() != 1) {
            return null;
        }
        ArrayList<DeviceInforsResult.DeviceSubEntity> pcDevices = new ArrayList<>();
        if (result.getDevices() != null) {
            for (DeviceInforsResult.DeviceSubEntity device : result.getDevices()) {
                if (device.type == DEVICE_TYPE_PC) {
                    pcDevices.add(device);
                }
            }
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "pc设备数量：" + pcDevices.size());
        }
        return pcDevices;
    }

    /** All songs of the device's list, page by page, or null when a request failed. */
    private ArrayList<KGSong> fetchAllSongs(String mid) {
        return new GetCloudAllFiles().fetchAll(mid, DEFAULT_LIST_ID, MODULE, MEDIA_TYPE, SOURCE);
    }

    private static class PlaylistResult {
        ArrayList<DeviceInforsResult.DeviceSubEntity> devices;
        ArrayList<KGSong> songs;
    }
}

/*
 * Runs the version check as a lazily created singleton. performUpdate throttles calls with an
 * interval read from real-time config, fetches an UpdateInfo on an IO thread through
 * UpdateRequester, and handles the result on the main thread. A successful status-1 answer stores
 * the download URL, its save time and the server version in AudioSettingsPreferences. Each
 * registered listener is told only when the server version exceeds the installed version code. The
 * constructor registers the instance for events, so the interval is reloaded whenever a
 * ConfigUpdateEvent arrives.
 */
package com.zaltatro.android.update;

import com.zaltatro.framework.events.EventBusKeys;

import androidx.annotation.IntRange;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ConfigUpdateEvent;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 版本更新管理实现类
 */
public class UpdateManager2 extends BaseUpdateTask {

    /**
     * volatile, so the double-checked locking in getInstance cannot hand another thread a partly
     * built instance.
     */
    private static volatile UpdateManager2 instance;
    /**
     * Defaults to 0 when the key is missing, so then any positive gap since the last successful
     * check lets a new check start.
     */
    private static long checkIntervalMs =
            ConfigManager2.getInstance().getLong(UpdateConfigKeys.CHECK_UPDATE_INTERVAL, 0L);
    private final List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Prevents overlapping requests. It is cleared in both the success and the error callback on
     * the main thread.
     */
    private boolean checking;
    /**
     * Updated only after a successful status-1 answer, so failed checks, or checks with another
     * status, do not delay the next attempt.
     */
    private long lastCheckTime = 0L;
    /**
     * One-shot bypass of the interval. performUpdate clears it as soon as a check starts.
     */
    private boolean forceCheck = false;

    private UpdateManager2() {
        EventBusKeys.register(getClass().getClassLoader(), getClass().getName(), this);
    }

    public static UpdateManager2 getInstance() {
        if (instance == null) {
            synchronized (UpdateManager2.class) {
                if (instance == null) {
                    instance = new UpdateManager2();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ConfigUpdateEvent event) {
        checkIntervalMs = ConfigManager2.getInstance().getLong(UpdateConfigKeys.CHECK_UPDATE_INTERVAL, 0L);
    }

    public void addListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public void setForceCheck(boolean forceCheck) {
        this.forceCheck = forceCheck;
    }

    @Override
    public void performUpdate() {
        final long now = System.currentTimeMillis();
        // Example: with a 3,600,000 ms interval and the last successful check 1,000,000 ms ago, no
        // check runs unless forceCheck is set. A check already in flight blocks a new one even
        // when forced.
        if (!checking && (now - lastCheckTime > checkIntervalMs || forceCheck)) {
            forceCheck = false;
            checking = true;
            // fetchUpdate blocks on the network, so it runs on Schedulers.io(). The result is
            // moved back to the main thread, where checking and lastCheckTime are changed.
            Observable.just((Object) null)
                    .observeOn(Schedulers.io())
                    .map(new Func1<Object, UpdateInfo>() {
                        @Override
                        public UpdateInfo call(Object o) {
                            UpdateRequester requester = new UpdateRequester(KGCommonApplication.getContext());
                            return requester.fetchUpdate(false);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UpdateInfo>() {
                        @Override
                        public void call(UpdateInfo updateInfo) {
                            checking = false;
                            if (updateInfo != null && updateInfo.isSuccess()
                                    && updateInfo.getStatus() == 1) {
                                // Uses the time captured when the check started, not when it
                                // finished.
                                lastCheckTime = now;
                                onUpdateResponse(updateInfo);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            checking = false;
                        }
                    });
        }
    }

    /**
     * 得到更新时处理
     */
    protected void onUpdateResponse(UpdateInfo updateResponse) {
        int localVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        int serverVersion = updateResponse.getVersion();
        saveDownloadUrl(updateResponse.getUrl());
        saveNewestVersion(serverVersion);
        // The preferences are written even when the server version is not newer, so
        // getNewestVersion reflects the last successful reply. Listeners hear only about a
        // strictly higher version code, for example server 120 against local 119.
        if (serverVersion > localVersion) {
            for (UpdateListener listener : listeners) {
                if (listener != null) {
                    listener.onNewVersion(serverVersion);
                }
            }
        }
    }

    /**
     * 保存新版本
     */
    public static void saveNewestVersion(@IntRange(from = Integer.MIN_VALUE, to = Integer.MAX_VALUE) int version) {
        AudioSettingsPreferences.getInstance().putInt("KEY_SERVER_NEWEST_VERSION", version);
    }

    private void saveDownloadUrl(String url) {
        // A null URL is stored as an empty string, and the current time is saved next to it.
        if (url == null) url = "";
        AudioSettingsPreferences.getInstance().putString("KEY_KG_SERVER_NEWEST_APP_DOWNLOAD_URL",
                url);
        AudioSettingsPreferences.getInstance().putLong("KEY_SERVER_NEWEST_APP_DOWNLOAD_URL_TIME",
                System.currentTimeMillis());
    }

    /**
     * 查询最新版本
     */
    public static int getNewestVersion() {
        // Returns 0 until a successful check has saved a version.
        return AudioSettingsPreferences.getInstance().getInt(
                "KEY_SERVER_NEWEST_VERSION", 0);
    }

    public interface UpdateListener {
        void onNewVersion(int serverVersion);
    }
}

/*
 * Drives casting from the player screen to network renderers. It keeps an ordered map of known
 * devices, lists them in a device dialog, and connects or disconnects through PlaybackServiceUtil.
 * Blocking work runs on DlnaHandler, whose looper belongs to a dedicated HandlerThread. Results
 * come back through UiHandler, which calls refreshDevices, onConnectResult, switchToPhone or
 * setActive. DlnaReceiver turns device found, removed and cleared broadcasts and connectivity
 * changes into updates of the same map. start or refresh must run startComponents before
 * showPanel, because that method creates the handler, receiver, WifiManager and scan maps.
 */
package com.zaltatro.android.app.player.domain.dlna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.android.app.dialog.base.ButtonDialog;
import com.zaltatro.android.app.player.domain.func.event.ViewEvent;
import com.zaltatro.android.app.player.event.EventOptions;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.dlna1.widget.DlnaDeviceDialog;
import com.zaltatro.android.dlna1.widget.NetworkConfigDialog;
import com.zaltatro.android.dlna1.widget.WifiApSelectDialog;
import com.zaltatro.common.module.dlna.DlnaDevice;
import com.zaltatro.common.module.dlna.DlnaScanDevice;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.dlna.tools.DlnaTools;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.functions.Action1;

public class DlnaManager {



    /**
     * Entry for playback on the phone itself. It is put first into each devices map that
     * populateAndShow, startComponents or clearDevices builds. Its id is the fallback for
     * currentId when a remote device is lost or a connection fails.
     */
    public static final SSDPSearchInfo LOCAL_DEVICE = new SSDPSearchInfo("本机", "kugou", "kugou");

    private NetworkConfigDialog connectDialog;
    private DlnaHandler handler;
    private HandlerThread handlerThread;
    private DlnaReceiver receiver;
    private NetworkConfigDialog.OnOtherSelectListener connectListener;
    private ButtonDialog.ButtonCallback buttonListener;

    /**
     * Mirrors the last state posted by postDlnaActive or set through setActive.
     */
    private boolean dlnaActive;
    private WifiManager wifiManager;
    /**
     * Known devices keyed by id, kept in insertion order so the panel lists them in the order they
     * were added. Putting an existing key again replaces the value but keeps its position.
     */
    private LinkedHashMap<String, DlnaDevice> devices;
    /**
     * Wi-Fi scan results that populateAndShow turns into DlnaScanDevice entries; message 22 looks
     * up pendingDeviceName here. Created in startComponents and set to null in stopComponents.
     */
    private LinkedHashMap<String, ScanResult> scanResults;
    /**
     * Scan results keyed by SSID. They are offered in the access point picker, and message 23
     * looks up wifiName here.
     */
    private LinkedHashMap<String, ScanResult> ssidResults;
    private DelegateFragment fragment;
    private DlnaDeviceDialog devicePanel;
    private UiHandler uiHandler;
    /**
     * Name and id of the device shown as selected. Both start at the local device, and a clicked
     * device's id is compared with currentId to skip reconnecting to the current one.
     */
    private String currentName ;
    private String currentId ;
    /**
     * String returned by adjustReverb in message 23 and passed to applyEffect in message 24; when
     * it is empty or null, message 24 does nothing.
     */
    private String uuid;
    private String wifiName;
    private String wifiPassword;
    /**
     * Name of the type 2 device chosen for network setup. Message 22 and the connectivity
     * broadcast compare scan results and the current SSID against it.
     */
    private String pendingDeviceName;

    /**
     * Set once the phone has joined the network named pendingDeviceName, so message 23 is queued
     * only once per setup. It is cleared when the user confirms the config dialog.
     */
    private boolean configSent = false;
    /**
     * Set in message 23 when the chosen network is found in ssidResults; cleared together with
     * configSent.
     */
    private boolean scanMatched = false;
    /**
     * True from queuing message 20 until its background search finishes. While it is true, a panel
     * opened in the meantime shows the refresh animation and does not queue another search.
     */
    private boolean searchStarted = false;
    private boolean playerVisible = false;



    /**
     * UiHandler uses the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the manager, and that thread must have one. UI work posted from DlnaHandler
     * runs there.
     */
    public DlnaManager(DelegateFragment fragment) {
        uiHandler = new UiHandler();
        this.fragment = fragment;
        currentName = LOCAL_DEVICE.getName();
        currentId = LOCAL_DEVICE.getId();
    }


    /**
     * Pulls connection state from the playback service. It posts the active flag and, while
     * connected, copies the service's device name into both currentName and currentId, shows the
     * player bar, and adds the connected device to an existing panel.
     */
    public void syncPlayback() {
        boolean isDlna = PlaybackServiceUtil.isDlnaConnected();
        postDlnaActive(isDlna);
        if (isDlna) {
            currentName = PlaybackServiceUtil.getDlnaDeviceName();
            currentId = PlaybackServiceUtil.getDlnaDeviceName();
        }
        if (PlaybackServiceUtil.isDlnaIconShow()) {
            setPlayerBarVisible(true);

        }
        if (PlaybackServiceUtil.isDlnaConnected()) {
            setPlayerBarVisible(true);
            postDlnaActive(true);
            if (devicePanel != null) {
                devicePanel.releaseBlur();
                devicePanel.addDevice(PlaybackServiceUtil.getSearchInfo());
            }
        }

    }

    /**
     * Runs on the UI looper after a search ends (UiHandler message 20). It creates the panel if
     * none exists, stops the spinner and, only while the panel is showing, re-adds every known
     * device.
     */
    public void refreshDevices() {
        if (devicePanel == null) {
            createDevicePanel();
        }

        devicePanel.stopRefreshAnimation();

        if (devicePanel.isShowing()) {
            Collection<DlnaDevice> allDevices = devices.values();
            for(DlnaDevice deviceItem : allDevices) {
                devicePanel.addDevice(deviceItem);
            }
        }

    }



    /**
     * Applies a connect outcome from UiHandler message 22. On success the service's device name
     * becomes both the current name and id and is marked selected. On failure the local device is
     * marked selected and the active flag is cleared. Expects devicePanel to exist, as it does
     * once a device was clicked in it.
     */
    public void onConnectResult(boolean success) {
        if (success) {
            if (DebugLog.isDebug) {
                DebugLog.log("lisi","手机乐听连接PC乐听");
            }
            fragment.showToast("连接DLNA设备成功");
            currentName = PlaybackServiceUtil.getDlnaDeviceName();
            currentId = PlaybackServiceUtil.getDlnaDeviceName();
            devicePanel.setSelected(currentName,currentId);
            postDlnaActive(true);
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(fragment.getContext(), EasyTraceIds.DLNA_CONNECT_SUCCESS).setSvar2(currentName));
        } else {
            BackgroundServiceUtil.trackTask(
                    new EasyTraceTask(fragment.getContext(), EasyTraceIds.DLNA_CONNECT_FAIL));
            if(DebugLog.isDebug) {
                DebugLog.log("lisi","连接PC乐听失败");
            }
            postDlnaActive(false);
            devicePanel.setSelected(LOCAL_DEVICE.getName(), LOCAL_DEVICE.getId());

        }
        devicePanel.stopRefreshAnimation();

    }

    /**
     * Reached from UiHandler message 23 after a disconnect, or through DlnaController. Clears the
     * active flag and posts a ViewEvent with code 1 to the player.
     */
    public void switchToPhone() {
        fragment.showToast("切换到手机播放");
        postDlnaActive(false);
        if (devicePanel != null) {
            devicePanel.stopRefreshAnimation();
        }
        EventPoster.postPlayerEvent(new ViewEvent((short) 1));
    }



    /**
     * Builds the dialog and wires its two callbacks. The listeners read fields, so they see
     * handler, wifiManager and ssidResults as they are when the callback fires, not as they were
     * when the panel was made.
     */
    private void createDevicePanel() {

        devicePanel = new DlnaDeviceDialog(fragment.getContext());
        devicePanel.setRefreshListener(new DlnaDeviceDialog.RefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh queues a device search on DlnaHandler and starts a new Wi-Fi scan. Each
                // part is skipped while its field is still null, as it is before startComponents
                // runs.
                if (handler != null) {
                    handler.sendEmptyMessage(20);
                }
                if (wifiManager != null) {
                    NetworkMonitor.startScan(wifiManager);
                }
            }
        });
        devicePanel.setDeviceCallback(new Action1<DlnaDevice>() {
            @Override
            public void call(DlnaDevice device) {
                String deviceName = device.getName();
                String deviceId = device.getId();
                // Clicking the current device only closes the panel. Otherwise type 1 devices
                // connect directly and type 2 devices go through network setup.
                if(!deviceId.equals(currentId)) {
                    fragment.showToast("正在连接设备");
                    BackgroundServiceUtil.trackTask(
                            new EasyTraceTask(fragment.getContext(), EasyTraceIds.DLNA_DEVICE_CLICK).setSvar2(deviceName));
                    // Type 1: the id travels as message 21 to DlnaHandler, which connects off the
                    // UI thread. The row is marked selected at once, and the failure path resets
                    // the selection if the connection fails.
                    if (device.getType() == 1) {
                        currentName = deviceName;
                        currentId = deviceId;
                        Message message = new Message();
                        message.what = 21;
                        message.obj = deviceId;
                        handler.sendMessage(message);
                        devicePanel.setSelected(currentName, deviceId);
                    } else if (device.getType() == 2) {
                        // Type 2: the device is remembered for the connectivity broadcast. The
                        // config dialog then opens with an SSID: the current network's when on
                        // Wi-Fi, otherwise one the user picks from ssidResults.
                        pendingDeviceName = deviceName;
                        connectDialog = getConnectDialog();

                        if (NetworkUtils.isWifi(fragment.getContext())) {
                            WifiInfo wlanInfo = SecretAccess.getWifiConnectionInfo();
                            // A null WifiInfo leaves the dialog's SSID empty.
                            String ssid = wlanInfo != null ? com.tencent.qmethod.pandoraex.monitor.NetworkMonitor.getSSID(wlanInfo) : "";
                            connectDialog.setSsid(ssid);
                            connectDialog.show();
                        } else {
                            WifiApSelectDialog apDialog = new WifiApSelectDialog(fragment.getContext(), new ArrayList(ssidResults.values()), null);
                            apDialog.setOnApSelectedListener(new WifiApSelectDialog.OnApSelectedListener() {
                                @Override
                                public void onApSelected(AdapterView<?> parent, View view, int position, long id) {
                                    ScanResult result = ((ScanResult) parent.getAdapter().getItem(position));
                                    String ssid = result.SSID;
                                    connectDialog.setSsid(ssid);
                                    connectDialog.show();
                                }
                            });
                            apDialog.show();

                        }

                    }
                }
                // Every click closes the panel, whichever branch ran.
                devicePanel.stopRefreshAnimation();
                devicePanel.dismiss();

            }
        });
    }

    /**
     * Rebuilds the panel contents before showing it. Scan results become DlnaScanDevice entries,
     * and the service's connected device is added and selected; if nothing is connected, the local
     * device is selected. Every map entry is then added to the panel in map order.
     */
    private void populateAndShow() {
        if (devices == null) {
            devices = new LinkedHashMap<String, DlnaDevice>();
            devices.put(LOCAL_DEVICE.getId(), LOCAL_DEVICE);
        }
        if (scanResults != null && !scanResults.isEmpty()) {
            Collection<ScanResult> allResults = scanResults.values();
            for (ScanResult result : allResults) {
                DlnaScanDevice scanDevice = new DlnaScanDevice();
                scanDevice.setScanResult(result);
                // Keyed by getKey, so a scan result already present replaces its entry instead of
                // adding a second one.
                devices.put(scanDevice.getKey(), scanDevice);
            }
        }
        if (PlaybackServiceUtil.isDlnaConnected()) {
            SSDPSearchInfo info = PlaybackServiceUtil.getSearchInfo();
            if (info != null) {
                devices.put(info.getId(), info);
                currentName = info.getName();
                currentId = info.getId();
                devicePanel.setSelected(info.getName(), info.getId());
            }
        } else {
            currentName = LOCAL_DEVICE.getName();
            currentId = LOCAL_DEVICE.getId();
            devicePanel.setSelected(LOCAL_DEVICE.getName(), LOCAL_DEVICE.getId());
        }
        for (Map.Entry<String, DlnaDevice> item : devices.entrySet()) {
            devicePanel.addDevice(item.getValue());
        }


        // When only the local entry is known and no search is running, one search is queued;
        // removeMessages drops an already queued message 20 so at most one waits. Example: devices
        // {local} and searchStarted false, so message 20 is sent and the flag becomes true. The
        // spinner then starts below, and the background run clears the flag.
        if (!searchStarted && devices.size() <= 1) {
            if (handler != null) {
                handler.removeMessages(20);
                handler.sendEmptyMessage(20);
                searchStarted = true;
            }

        }

        if (searchStarted) {
            devicePanel.startRefreshAnimation();
        }

        devicePanel.show();
    }

    /**
     * Posts an EventOptions of type 2 with the flag as its sticky value, then records it locally.
     */
    private void postDlnaActive(boolean active) {
        EventBus.getDefault().post(new EventOptions(2).setSticky(active));
        dlnaActive = active;
    }




    /**
     * Posts EventOptions type 1 with priority 0 to show the bar and 8 to hide it; hiding also
     * closes an open panel.
     */
    public void setPlayerBarVisible(boolean visible) {
        if (visible) {
            EventBus.getDefault().post(new EventOptions(1).setPriority(0));
        } else {
            EventBus.getDefault().post(new EventOptions(1).setPriority(8));
            if (devicePanel != null && devicePanel.isShowing()) {
                devicePanel.dismiss();
            }
        }
    }
    /**
     * Repeats the icon and connection checks without touching currentName or currentId;
     * DlnaController calls it straight after syncPlayback.
     */
    public void syncOnResume() {
        if (PlaybackServiceUtil.isDlnaIconShow()) {
            setPlayerBarVisible(true);
            if (DebugLog.isDebug) {
                DebugLog.log("zhangsan","PlayerFragment showdlna");
            }

        }
        if (PlaybackServiceUtil.isDlnaConnected()) {
            setPlayerBarVisible(true);
            postDlnaActive(true);
            DlnaDeviceDialog dlnaPanel = devicePanel;
            if (dlnaPanel != null) {
                dlnaPanel.releaseBlur();
                dlnaPanel.addDevice(PlaybackServiceUtil.getSearchInfo());
            }
        }
    }




    /**
     * Re-reads the DLNA feature switch. When it is on, components start again and the bar may be
     * shown; when it is off, they are torn down.
     */
    public void refresh() {
        if (AudioSettingsPreferences.getInstance().isDlnaFunctionNew()) {
            startComponents();
            if (PlaybackServiceUtil.isDlnaIconShow()) {
                setPlayerBarVisible(true);
            }
        } else {
            stopComponents();
        }
    }

    /**
     * When hidden, it only releases the panel blur. When shown, it makes sure a panel exists and,
     * if at most the local device is known and no search is running, queues one search on
     * DlnaHandler.
     */
    public void setPlayerVisible(boolean visible) {
        playerVisible = visible;
        setPlayerBarVisible(visible);
        if (!visible) {
            DlnaDeviceDialog dlnaPanel = this.devicePanel;
            if (dlnaPanel != null) {
                dlnaPanel.releaseBlur();
            }
        }
        if (visible) {
            if (devicePanel == null) {
                createDevicePanel();
            }
            if ((devices != null) && (devices.size() <= 1) && !searchStarted) {
                handler.removeMessages(20);
                handler.sendEmptyMessage(20);
                searchStarted = true;
            }
        }
    }

    /**
     * Starts components only when the feature switch is on.
     */
    public void start() {
        if (AudioSettingsPreferences.getInstance().isDlnaFunctionNew()) {
            startComponents();
        }
    }


    /**
     * Sets the flag without posting an event; UiHandler message 24 uses it when switching back to
     * the local device.
     */
    public void setActive(boolean b) {
        dlnaActive = b;
    }

    /**
     * Undoes startComponents: hides the bar, quits the worker looper so queued DlnaHandler
     * messages are dropped, empties and releases the scan results, and unregisters the receiver.
     */
    private void stopComponents() {
        setPlayerBarVisible(false);

        if (handlerThread != null && handlerThread.getLooper() != null) {
            handlerThread.getLooper().quit();
            handlerThread = null;
        }
        if (scanResults != null) {
            scanResults.clear();
            scanResults = null;
        }
        if (receiver != null) {
            fragment.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Handles the clear broadcast. It empties both scan maps, resets devices to just the local
     * entry, and re-adds the connected device to the panel so that device stays listed after the
     * clear.
     */
    private void clearDevices() {
        if (DebugLog.isDebug) {
            DebugLog.log("DLNA","player fragmemt clear");
        }
        if (scanResults != null) {
            scanResults.clear();
        }
        if (ssidResults != null) {
            ssidResults.clear();
        }
        if (devices != null) {
            devices.clear();
            devices.put(LOCAL_DEVICE.getId(), LOCAL_DEVICE);
        }
        if (devicePanel != null) {
            devicePanel.releaseBlur();
            if (PlaybackServiceUtil.isDlnaConnected()) {
                devicePanel.addDevice(PlaybackServiceUtil.getSearchInfo());
            }
        }
    }

    /**
     * Entry point from DlnaController. It reads wifiManager, so startComponents must have run
     * first. With Wi-Fi off it queues message 25 to enable it and still opens the panel.
     * populateAndShow runs only while the panel is not showing, so repeated taps do not rebuild
     * it.
     */
    public void showPanel() {
        if (!wifiManager.isWifiEnabled()) {
            fragment.showToast( "正在为你启用WIFI连接...");
            if (handler != null) {
                handler.sendEmptyMessage(25);
            }
        }
        if (devicePanel == null) {
            createDevicePanel();
        }
        if (!devicePanel.isShowing()) {
            populateAndShow();
        }
    }

    private void startComponents() {
        if(DebugLog.isDebug) {
            DebugLog.log("zhangsan","enter startDLNAComponent");
        }

        // Each call makes a new worker thread and DlnaHandler; DlnaHandler holds the manager only
        // weakly.
        handlerThread = new HandlerThread("DLNAHandler Thread");
        handlerThread.start();
        handler = new DlnaHandler(handlerThread.getLooper(), this);
        wifiManager = (WifiManager) fragment.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        receiver = new DlnaReceiver(this);
        // Five broadcasts feed DlnaReceiver: Wi-Fi scan results, device found, device removed,
        // clear all, and connectivity changes.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("com.zaltatro.android.dlnadevicefound");
        filter.addAction("com.zaltatro.viper.dlna_device_remove");
        filter.addAction("com.zaltatro.viper.dlna_clear_device");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        fragment.registerReceiver(receiver, filter);
        scanResults = new LinkedHashMap<String, ScanResult>();
        ssidResults = new LinkedHashMap<String, ScanResult>();

        if (devices == null) {
            devices = new LinkedHashMap<String, DlnaDevice>();
            devices.put(LOCAL_DEVICE.getId(), LOCAL_DEVICE);
        }
        // "Other network" in the config dialog: the user picks an access point from ssidResults,
        // and its SSID goes into the dialog, which stays open.
        connectListener = new NetworkConfigDialog.OnOtherSelectListener() {
            @Override
            public void onOtherSelect() {
                WifiApSelectDialog apDialog = new WifiApSelectDialog(fragment.getContext(), new ArrayList(ssidResults.values()), null);
                apDialog.setOnApSelectedListener(new WifiApSelectDialog.OnApSelectedListener() {
                    @Override
                    public void onApSelected(AdapterView<?> parent, View view, int position, long id) {
                        ScanResult result = ((ScanResult) parent.getAdapter().getItem(position));
                        String ssid = result.SSID;
                        connectDialog.setSsid(ssid);
                    }
                });
                apDialog.show();
            }
        };

        // OK stores the SSID and password, resets both setup flags and queues message 22, which
        // joins the device's own open network. Setup continues in the connectivity broadcast.
        buttonListener = new ButtonDialog.ButtonCallback() {
            @Override
            public void onOKButtonClick(Bundle bundle) {
                wifiName = connectDialog.getSsid();
                wifiPassword = connectDialog.getPassword();
                configSent = false;
                scanMatched = false;
                handler.sendEmptyMessage(22);
            }

            @Override
            public void onCancelButtonClick(Bundle bundle) {
            }
        };
        // Message 32 starts a background device search without refreshing the panel or setting
        // searchStarted.
        handler.sendEmptyMessage(32);
    }

    /**
     * Creates the config dialog once and reuses it. It needs the listeners from startComponents,
     * because they are passed at construction.
     */
    private NetworkConfigDialog getConnectDialog() {
        if (connectDialog == null) {
              connectDialog = new NetworkConfigDialog(fragment.getContext(), buttonListener, connectListener);
        }
        return connectDialog;
    }




    /**
     * Holds the manager weakly so that registration does not keep it alive. A broadcast is ignored
     * once the manager has been collected or its fragment is no longer alive.
     */
    static class DlnaReceiver extends BroadcastReceiver {
        private final WeakReference<DlnaManager> managerRef;

        public DlnaReceiver(DlnaManager manager) {
            managerRef = new WeakReference<DlnaManager>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            DlnaManager manager = managerRef.get();
            if (manager == null || !manager.fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // 扫描结果广播不做处理
            } else if ("com.zaltatro.android.dlnadevicefound".equals(action)) {
                Bundle buddle = intent.getExtras();
                if (buddle == null) {
                    return;
                }
                // The class loader is set before the extra is read so that SSDPSearchInfo can be
                // unmarshalled.
                buddle.setClassLoader(DebugLog.class.getClassLoader());
                SSDPSearchInfo ssdpSearchInfo = (SSDPSearchInfo) buddle.get("ssdp_device_info");
                // A found device is stored even before any panel exists. The panel gets it at once
                // only while showing; otherwise populateAndShow adds it later.
                if (manager.devices == null) {
                    manager.devices = new LinkedHashMap<String, DlnaDevice>();
                }

                if (ssdpSearchInfo != null) {
                    manager.devices.put(ssdpSearchInfo.getId(), ssdpSearchInfo);
                    if (manager.devicePanel != null && manager.devicePanel.isShowing()) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA","before addDevice");
                        }
                        manager.devicePanel.addDevice(ssdpSearchInfo);
                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA device", "dialog: " + ssdpSearchInfo.getName());
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA","after addDevice");
                        }
                    }
                }
            } else if ("com.zaltatro.viper.dlna_device_remove".equals(action)) {
                String remove = intent.getStringExtra("DLNA_REMOVE");
                if (manager.devices != null) {
                    Iterator<String> iterator = manager.devices.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // A key matches if it equals the removed string ignoring case or is
                        // contained in it. Only the first match is removed, and the loop stops
                        // right after the map removal so the iterator is not advanced over a
                        // changed map.
                        if (remove.equalsIgnoreCase(key) || remove.contains(key)) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("DLNA","KGIntent.ACTION_DLNA_DEVICE_REMOVE remove "
                                        + remove + "/" + ((DlnaDevice) manager.devices.get(key)).getName());
                            }
                            manager.devices.remove(key);
                            break;
                        }
                    }
                }
                if (manager.devicePanel != null) {
                    manager.devicePanel.removeDevice(remove);
                }
                // currentId falls back to the local id when nothing is connected, or when the
                // removed string matches the current id by the same rule; currentName is left as
                // it is.
                if (!PlaybackServiceUtil.isDlnaConnected() || (manager.currentId != null
                        && (remove.equalsIgnoreCase(manager.currentId) || remove.contains(manager.currentId)))) {
                    manager.currentId = LOCAL_DEVICE.getId();
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                String netType = DisplayUtils.getNetworkType(context);
                // Second setup step: once the phone has joined the network whose SSID equals
                // pendingDeviceName, configSent blocks repeats and message 23 sends the
                // credentials. Example: pendingDeviceName is X and connectivity changes to SSID X,
                // so configSent becomes true and one message 23 is queued. Later changes are
                // ignored until OK resets the flag.
                if ("wifi".equals(netType) && !manager.configSent) {
                    try {
                        WifiInfo wlanInfo = SecretAccess.getWifiConnectionInfo();
                        if (wlanInfo != null) {
                            String ssid = com.tencent.qmethod.pandoraex.monitor.NetworkMonitor.getSSID(wlanInfo);
                            if (manager.pendingDeviceName != null && manager.pendingDeviceName.equals(ssid)) {
                                manager.configSent = true;
                                if (DebugLog.isDebug) {
                                    DebugLog.log("DLNA", "second step");
                                }
                                if (DebugLog.isDebug) {
                                    DebugLog.log("DLNA", "wifi name:" + manager.wifiName);
                                }
                                manager.handler.sendEmptyMessage(23);
                            }
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } else if ("com.zaltatro.viper.dlna_clear_device".equals(action)) {
                manager.clearDevices();
            }
        }
    }

    /**
     * Runs blocking service calls on the worker looper. Its message codes are separate from
     * UiHandler's, which reuse some of the same numbers for other steps.
     */
    static class DlnaHandler extends Handler {
        private final WeakReference<DlnaManager> managerRef;

        public DlnaHandler(Looper looper, DlnaManager manager) {
            super(looper);
            managerRef = new WeakReference<DlnaManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DlnaManager manager = managerRef.get();
            if ((manager == null) || !manager.fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                // The search runs on TaskExecutor rather than the worker thread. Afterwards
                // UiHandler message 20 refreshes the panel and searchStarted is cleared.
                case 20:
                    TaskExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            System.currentTimeMillis();
                            PlaybackServiceUtil.searchDlnaDevices(true);
                            manager.uiHandler.sendEmptyMessage(20);
                            manager.searchStarted = false;
                        }
                    });


                    break;
                case 21:
                    String deviceId = (String) msg.obj;
                    // Nothing is done when the requested device is already the connected one.
                    if(PlaybackServiceUtil.isDlnaConnected() && PlaybackServiceUtil.getDlnaDeviceName().equals(deviceId)) {
                        return;
                    } else if (LOCAL_DEVICE.getId().equals(deviceId)) {
                        manager.uiHandler.sendEmptyMessage(24);
                        boolean connected = PlaybackServiceUtil.isDlnaConnected();
                        if (connected) {
                            manager.currentName = LOCAL_DEVICE.getName();
                            manager.currentId = LOCAL_DEVICE.getId();
                            Message message = Message.obtain();
                            message.what = 23;
                            message.obj = connected;
                            manager.uiHandler.sendMessage(message);
                        }
                    } else {
                        // Remote device: on success, the value from switchDlnaPlayback(true) goes
                        // as UiHandler message 22 to onConnectResult. On failure the state resets
                        // to local, and the selection is corrected on the UI thread.
                        boolean success = PlaybackServiceUtil.connectDlnaDevice(deviceId);
                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA","buildMediaRenderer:" + success);
                        }
                        if (success) {
                            Message message = Message.obtain();
                            message.what = 22;
                            message.obj  = PlaybackServiceUtil.switchDlnaPlayback(true);
                            manager.uiHandler.sendMessage(message);
                        } else {
                            manager.fragment.showToast("连接DLNA设备失败");
                            manager.currentName = LOCAL_DEVICE.getName();
                            manager.currentId = LOCAL_DEVICE.getId();
                            manager.fragment.runOnUITread(new Runnable() {
                                @Override
                                public void run() {
                                    if (manager.devicePanel != null) {
                                        manager.devicePanel.setSelected(LOCAL_DEVICE.getName(), LOCAL_DEVICE.getId());
                                    }
                                }
                            });
                        }
                    }
                    break;
                case 22:
                    // First setup step: join the open network found in scanResults under
                    // pendingDeviceName; when nothing matches, nothing happens.
                    ScanResult sResult = manager.scanResults.get(manager.pendingDeviceName);
                    if (sResult != null) {
                        DlnaTools.connectWifi(sResult.SSID, "", "Open");
                    }
                    break;
                case 23:
                    // A null password is sent as an empty string.
                    if (manager.wifiPassword == null) {
                        manager.wifiPassword = "";

                    }
                    manager.uuid = PlaybackServiceUtil.adjustReverb(manager.pendingDeviceName, manager.wifiName, manager.wifiPassword);
                    if (DebugLog.isDebug) {
                        DebugLog.log("DLNA","config_box uuid:" + manager.uuid);
                    }
                    // Rejoins the chosen network with the security type derived from its scan
                    // result. If the network is not in ssidResults, the phone stays on the
                    // device's network.
                    ScanResult result = manager.ssidResults.get(manager.wifiName);
                    String capability;
                    if (result != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA","scanresult not null");
                        }
                        manager.scanMatched = true;
                        capability = DlnaTools.getCapability(result);
                        DlnaTools.connectWifi(manager.wifiName, manager.wifiPassword, capability);
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.log("DLNA","scanresult null");
                        }

                    }
                    break;
                case 24:
                    if (DebugLog.isDebug) {
                        DebugLog.log("DLNA","config done,find device");
                    }
                    // Passes uuid from message 23 to applyEffect. Success reaches
                    // onConnectResult(true) through UiHandler message 22, while failure is only
                    // logged.
                    if (!TextUtils.isEmpty(manager.uuid)) {
                        boolean success1 = PlaybackServiceUtil.applyEffect(manager.uuid);
                        if (success1) {
                            if (DebugLog.isDebug) {
                                DebugLog.log("DLNA","find device success");
                            }

                            Message message = Message.obtain();
                            message.what = 22;
                            message.obj  = success1;
                            manager.uiHandler.sendMessage(message);
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.log("DLNA","find device fail");
                            }
                        }
                    }
                    break;
                case 25:
                    // Enables Wi-Fi only if it is still off, so a repeated message changes
                    // nothing.
                    if (manager.wifiManager != null && !manager.wifiManager.isWifiEnabled()) {
                        manager.wifiManager.setWifiEnabled(true);
                    }
                    break;
                case 32:
                    TaskExecutor.getInstance().execute(new Runnable() {
                        public void run() {
                            PlaybackServiceUtil.searchDlnaDevices(true);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs panel updates on the looper it was created on, with each case forwarding to one manager
     * method. Message 22 must carry a Boolean in obj, because the value is unboxed.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20:
                    refreshDevices();
                    break;
                case 22:
                    boolean b = (boolean) msg.obj;
                    onConnectResult(b);
                    break;
                case 23:
                   switchToPhone();
                    break;
                case 24:
                    setActive(false);
                    break;
                default:
                    break;
            }
        }
    }
}

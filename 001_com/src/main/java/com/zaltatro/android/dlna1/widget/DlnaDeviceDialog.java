/*
 * Bottom-sheet dialog that lists DLNA devices for casting. Callers push devices in with addDevice
 * and removeDevice, mark the selected one with setSelected, and drive the refresh spinner with
 * startRefreshAnimation and stopRefreshAnimation. Every change rebuilds the whole row list through
 * ThreadUtil2.runOnUiThread: this phone comes first, then the known devices, then a spinner row if
 * one was showing. A tap reports the phone as DlnaManager.LOCAL_DEVICE, or the chosen DlnaDevice,
 * to the device callback, and taps and list views are traced.
 */
package com.zaltatro.android.dlna1.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.domain.dlna.DlnaManager;
import com.zaltatro.android.dlna1.adapter.DlnaDeviceAdapter;
import com.zaltatro.android.dlna1.adapter.item.DeviceItem;
import com.zaltatro.android.dlna1.adapter.item.Item;
import com.zaltatro.android.dlna1.adapter.item.LoadingItem;
import com.zaltatro.android.dlna1.adapter.item.MineItem;
import com.zaltatro.android.dlna1.decoration.DlnaDividerDecoration;
import com.zaltatro.common.dialog8.BottomDialog;
import com.zaltatro.common.module.dlna.DlnaDevice;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.ViperTraceCodes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class DlnaDeviceDialog extends BottomDialog {
    /**
     * Discovered devices in arrival order, changed only under this dialog's lock.
     */
    private final List<DlnaDevice> devices = new ArrayList<>();
    private Action1<DlnaDevice> deviceCallback;
    private ImageView refreshButton;
    private RecyclerView deviceList;
    private DlnaDeviceAdapter adapter;
    private Animation animation;
    private String selectedDeviceName = "";
    /**
     * Udn of the device drawn as selected, compared with each device's udn on every rebuild.
     */
    private String selectedDeviceUdn = "";
    private RefreshListener refreshListener;

    public interface RefreshListener {
        void onRefresh();
    }

    public DlnaDeviceDialog(Context context) {
        super(context);
        hideNegativeButton();
        View bodyView = LayoutInflater.from(context).inflate(R.layout.hw_viper_dlna_dialog, null);
        addBodyView(bodyView);
        hideBoldDivider();
        setTitleVisible(false);
        setCanceledOnTouchOutside(true);
        initViews();
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        refreshButton = findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceDispatcher.runTask(new ItemTask(context, ViperTraceCodes.castClick).setSvar1("刷新"));
                // The spinner starts before the listener is called, and the button stays
                // unclickable until stopRefreshAnimation.
                startRefreshAnimation();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        animation = AnimationUtils.loadAnimation(context, R.anim.dlna_refresh_btn_anim);
        deviceList = findViewById(R.id.rv_dlna_devices);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        adapter = new DlnaDeviceAdapter(new Action1<Item>() {
            @Override
            public void call(Item item) {
                onItemSelected(item);
            }

            public void onItemSelected(Item item) {
                // Taps do nothing until setDeviceCallback has been called.
                if (deviceCallback == null) {
                    return;
                }
                if (item instanceof MineItem) {
                    TraceDispatcher.runTask(new ItemTask(context, ViperTraceCodes.castClick).setSvar1("选中设备").setSvar2("本机").setAbsSvar3(DeviceInfoMonitor.getModel()));
                    deviceCallback.call(DlnaManager.LOCAL_DEVICE);
                } else if (item instanceof DeviceItem) {
                    DeviceItem deviceItem = (DeviceItem) item;
                    TraceDispatcher.runTask(new ItemTask(context, ViperTraceCodes.castClick).setSvar1("选中设备").setSvar2("非本机").setAbsSvar3(deviceItem.getDevice().getName()));
                    deviceCallback.call(deviceItem.getDevice());
                }
            }
        });
        deviceList.setAdapter(adapter);
        deviceList.setLayoutManager(manager);
        deviceList.addItemDecoration(new DlnaDividerDecoration(context));
        // Posts a first rebuild so the phone row shows before any device arrives.
        notifyListChanged();
    }

    public void setDeviceCallback(Action1<DlnaDevice> callback) {
        this.deviceCallback = callback;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    // Devices that are Kugou players themselves are not listed
    private boolean isKugouDevice(SSDPSearchInfo device) {
        // The model name is lowercased before it is checked for either keyword, and the friendly
        // name is checked only for the Latin one.
        String modelName = device.getModelName();
        if (!TextUtils.isEmpty(modelName)) {
            modelName = modelName.toLowerCase();
            if (modelName.contains("酷狗") || modelName.contains("kugou")) {
                return true;
            }
        }
        String friendlyName = device.getFriendlyName();
        if (!TextUtils.isEmpty(friendlyName) && friendlyName.toLowerCase().contains("kugou")) {
            return true;
        }
        return false;
    }

    public synchronized void addDevice(DlnaDevice device) {
        // Nulls and duplicates are dropped by containsDevice. An SSDPSearchInfo flagged by
        // isKugouDevice is not added, while other DlnaDevice types skip that filter. A rebuild is
        // posted whenever the device was not already present.
        if (!containsDevice(device)) {
            if (device instanceof SSDPSearchInfo) {
                if (!isKugouDevice((SSDPSearchInfo) device)) {
                    devices.add(device);
                }
            } else {
                devices.add(device);
            }
            notifyListChanged();
        }
    }

    @Override
    public void show() {
        super.show();
        // Joins the trimmed names with commas under the lock. The trailing comma is cut only when
        // more than one character was appended, so "TV,Box," becomes "TV,Box" and no devices leave
        // an empty string.
        StringBuilder deviceNames = new StringBuilder();
        String deviceNamesString;
        synchronized (this) {
            for (DlnaDevice device : devices) {
                if (device != null) {
                    deviceNames.append(device.getName().trim()).append(",");
                }
            }
        }
        if (deviceNames.length() > 1) {
            deviceNamesString = deviceNames.substring(0, deviceNames.length() - 1);
        } else {
            deviceNamesString = deviceNames.toString();
        }
        ItemTask task = new EasyTraceTask(this.context, EasyTraceIds.dlnaDeviceListShow).setSvar2(deviceNamesString);
        List<DlnaDevice> list = this.devices;
        // The device count goes into ivar1 as text, for example "2" for two devices.
        BackgroundServiceUtil.trackTask(task.setIvar1(String.valueOf(list != null ? list.size() : 0)));
    }

    // A null device counts as present; type 1 devices match by udn, type 2 by name
    private synchronized boolean containsDevice(DlnaDevice dev) {
        // Only devices of the same type are compared, and devices of any type other than 1 or 2
        // never match, so they can be added again.
        if (dev == null) {
            return true;
        }
        for (DlnaDevice existing : devices) {
            if (existing != null && dev.getType() == existing.getType()) {
                if (dev.getType() == 1 && dev.getUdn().equals(existing.getUdn())) {
                    return true;
                }
                if (dev.getType() == 2 && dev.getName().equals(existing.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the row list from scratch: the phone row, then one row per device, checked when its
     * udn equals selectedDeviceUdn. Each rebuild also sends an exposure trace of the model name
     * followed by every device name, joined by commas.
     */
    private synchronized void refreshDeviceList() {
        List<Item> itemList = new ArrayList<>();
        itemList.add(new MineItem());
        StringBuilder deviceNames = new StringBuilder();
        deviceNames.append(DeviceInfoMonitor.getModel());
        for (DlnaDevice dev : devices) {
            itemList.add(new DeviceItem(dev, TextUtils.equals(selectedDeviceUdn, dev.getUdn())));
            deviceNames.append(",").append(dev.getName());
        }
        // Keeps a running spinner through the rebuild, because setItems replaces the whole list,
        // LoadingItem included.
        if (adapter.isLoading()) {
            itemList.add(new LoadingItem());
        }
        adapter.setItems(itemList);
        TraceDispatcher.runTask(new ItemTask(context, ViperTraceCodes.castExpose).setSvar1(deviceNames.toString()));
    }

    private void notifyListChanged() {
        // Hands the rebuild to ThreadUtil2.runOnUiThread instead of running it here, and
        // refreshDeviceList takes the dialog's lock itself.
        ThreadUtil2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDeviceList();
            }
        });
    }

    public synchronized void removeDevice(String deviceUdn) {
        for (DlnaDevice dev : devices) {
            // Matches when the given string contains a device's udn, so
            // "uuid:1234::upnp:rootdevice" removes a device whose udn is "uuid:1234". Only the
            // first match is removed, and returning right after remove avoids the
            // ConcurrentModificationException that continuing the loop would throw.
            if (deviceUdn.contains(dev.getUdn())) {
                devices.remove(dev);
                notifyListChanged();
                return;
            }
        }
    }

    public synchronized void releaseBlur() {
        // Empties the device list and posts a rebuild, which leaves only the phone row and any
        // spinner.
        if (devices != null) {
            devices.clear();
        }
        notifyListChanged();
    }

    public void setSelected(String deviceName, String deviceUdn) {
        selectedDeviceName = deviceName;
        // The row whose device udn equals deviceUdn gets the check mark on the next rebuild.
        selectedDeviceUdn = deviceUdn;
        notifyListChanged();
    }

    public void stopRefreshAnimation() {
        // Undoes startRefreshAnimation: it clears the spin, makes the button clickable again and
        // removes the trailing spinner row.
        refreshButton.clearAnimation();
        refreshButton.setClickable(true);
        adapter.hideLoading();
    }

    public void startRefreshAnimation() {
        // Disabling the button first stops repeated taps from starting new refreshes while one
        // runs, and showLoading adds at most one spinner row.
        refreshButton.setClickable(false);
        refreshButton.startAnimation(animation);
        adapter.showLoading();
    }
}

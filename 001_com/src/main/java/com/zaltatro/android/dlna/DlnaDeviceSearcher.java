package com.zaltatro.android.dlna;

import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.android.dlna.manager.DlnaDeviceManager;
import com.zaltatro.common.module.dlna.IDLNADevice;
import com.zaltatro.common.module.dlna.IUPnPDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one renderer search on a thread of its own and hands every device found to the callback
 * when it ends.
 */
public class DlnaDeviceSearcher {

    public interface DeviceSearchCallback {
        void onSearchFinished(List<DlnaDevice> list);
    }

    private final DeviceSearchCallback callback;

    public DlnaDeviceSearcher(DeviceSearchCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Thread("DlnaDeviceSearcher") {
            @Override
            public void run() {
                final List<DlnaDevice> found = new ArrayList<DlnaDevice>();
                DlnaDeviceManager.getInstance().search(new IUPnPDeviceManager.DeviceListener() {
                    @Override
                    public boolean onDeviceFound(IDLNADevice device) {
                        if (device instanceof DlnaDevice) {
                            found.add((DlnaDevice) device);
                        }
                        return false;
                    }
                }, false);
                if (callback != null) {
                    callback.onSearchFinished(found);
                }
            }
        }.start();
    }
}

package com.zaltatro.android.dlna.manager;

import com.zaltatro.android.dlna.i.SsdpDevice;
import com.zaltatro.android.dlna.i.SsdpDeviceSearcher;
import com.zaltatro.android.dlna.k.a.DlnaDevice;
import com.zaltatro.common.module.dlna.IDeviceSearcher;
import com.zaltatro.common.module.dlna.IUPnPDeviceManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds media renderers with SSDP: a search sends M-SEARCH and loads each answering device's
 * description; while started, a background thread hears the devices' NOTIFY announcements and
 * hands them to the packet listener.
 */
public class DlnaDeviceManager implements IUPnPDeviceManager {

    private static final String RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final int SEARCH_KEY = 0;
    private static final int SEARCH_TIMEOUT_MS = 5000;

    private static DlnaDeviceManager instance;

    private IDeviceSearcher.SearchListener packetListener;
    private SsdpDeviceSearcher notifyListener;
    /** Each start takes a searcher of its own, as a stopped one may still be closing its socket. */
    private int notifyKey = SEARCH_KEY;

    public static synchronized DlnaDeviceManager getInstance() {
        if (instance == null) {
            instance = new DlnaDeviceManager();
        }
        return instance;
    }

    @Override
    public synchronized void start() {
        if (notifyListener != null) {
            return;
        }
        final SsdpDeviceSearcher listener = SsdpDeviceSearcher.getInstance(++notifyKey);
        notifyListener = listener;
        Thread thread = new Thread("DlnaDeviceManager:notify") {
            @Override
            public void run() {
                listener.listenNotify(new IDeviceSearcher.SearchListener() {
                    @Override
                    public boolean onDeviceFound(SsdpDevice packet) {
                        IDeviceSearcher.SearchListener l = packetListener;
                        return l != null && l.onDeviceFound(packet);
                    }
                });
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (notifyListener != null) {
            notifyListener.stop();
            notifyListener = null;
        }
    }

    @Override
    public void setPacketListener(IDeviceSearcher.SearchListener listener) {
        this.packetListener = listener;
    }

    /** Each answering location is loaded once per search; devices whose description fails are skipped. */
    @Override
    public void search(final DeviceListener listener, boolean notifyInRealtime) {
        final Set<String> locations = Collections.synchronizedSet(new HashSet<String>());
        getSearcher().search(RENDERER_TYPE, new IDeviceSearcher.SearchListener() {
            @Override
            public boolean onDeviceFound(SsdpDevice packet) {
                if (!locations.add(packet.getLocation())) {
                    return false;
                }
                DlnaDevice device = DlnaDevice.fromLocation(packet.getLocation());
                if (device == null) {
                    return false;
                }
                device.updateFromHeaders(packet.getCacheControl());
                return listener != null && listener.onDeviceFound(device);
            }
        }, notifyInRealtime, SEARCH_TIMEOUT_MS);
    }

    @Override
    public IDeviceSearcher getSearcher() {
        return SsdpDeviceSearcher.getInstance(SEARCH_KEY);
    }
}

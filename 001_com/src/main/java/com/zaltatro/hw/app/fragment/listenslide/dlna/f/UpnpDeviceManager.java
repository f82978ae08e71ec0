package com.zaltatro.hw.app.fragment.listenslide.dlna.f;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.listenslide.dlna.upnp.description.DeviceDescription;

/**
 * Finds the media servers and then the media renderers of the local network with SSDP M-SEARCH,
 * loads the description at each reply's LOCATION and hands every device to the listener.
 */
public class UpnpDeviceManager {
    private static final String SERVER_TYPE = "urn:schemas-upnp-org:device:MediaServer:1";
    private static final String RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final int SEARCH_WINDOW_MS = 5000;

    private static UpnpDeviceManager instance;

    public interface DeviceListener {
        /** Returning true ends the search. */
        boolean onDeviceFound(DeviceDescription device, boolean isServer);
    }

    public static synchronized UpnpDeviceManager getInstance() {
        if (instance == null) {
            instance = new UpnpDeviceManager();
        }
        return instance;
    }

    /**
     * Blocks for up to two search windows. A location is loaded once per search; a device whose
     * description cannot be loaded is skipped.
     */
    public void search(DeviceListener listener) {
        if (!search(SERVER_TYPE, true, listener)) {
            search(RENDERER_TYPE, false, listener);
        }
    }

    /** Returns true when the listener asked to stop. */
    private boolean search(String searchTarget, boolean isServer, DeviceListener listener) {
        Set<String> locations = new HashSet<String>();
        MulticastSocket socket = null;
        try {
            socket = new MulticastSocket();
            socket.setTimeToLive(4);
            socket.setSoTimeout(1000);
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\nST: "
                    + searchTarget + "\r\n\r\n").getBytes("ASCII");
            socket.send(new DatagramPacket(request, request.length, new InetSocketAddress("239.255.255.250", 1900)));
            byte[] buffer = new byte[2048];
            long end = System.currentTimeMillis() + SEARCH_WINDOW_MS;
            while (System.currentTimeMillis() < end) {
                DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(reply);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                String text = new String(reply.getData(), reply.getOffset(), reply.getLength(), "UTF-8");
                String location = header(text, "LOCATION");
                if (!text.startsWith("HTTP") || location == null || !locations.add(location)) {
                    continue;
                }
                DeviceDescription device = DeviceDescription.create(location);
                if (device == null) {
                    continue;
                }
                device.setCacheControl(header(text, "CACHE-CONTROL"));
                if (listener != null && listener.onDeviceFound(device, isServer)) {
                    return true;
                }
            }
        } catch (IOException e) {
            DlnaLog.log("UpnpDeviceManager", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return false;
    }

    /** The value of a header of an SSDP reply, its name matched ignoring case; null when absent. */
    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}

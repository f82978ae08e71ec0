package com.zaltatro.android.dlna.i;

import java.net.DatagramPacket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One SSDP message: a NOTIFY announcement or the reply to an M-SEARCH. Its headers are read when
 * it is built, so the packet's buffer can be reused at once. A missing header reads as "".
 */
public class SsdpDevice {

    private final Map<String, String> headers = new HashMap<String, String>();

    public SsdpDevice(DatagramPacket packet) {
        String message = new String(packet.getData(), packet.getOffset(), packet.getLength());
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
    }

    private String header(String name) {
        String value = headers.get(name);
        return value == null ? "" : value;
    }

    /** The notification type; a search reply carries it as its search target (ST). */
    public String getNT() {
        return headers.containsKey("NT") ? header("NT") : header("ST");
    }

    /** "ssdp:alive" or "ssdp:byebye" for an announcement. */
    public String getNTS() {
        return header("NTS");
    }

    public String getUSN() {
        return header("USN");
    }

    public String getUniqueId() {
        return getUSN();
    }

    public String getLocation() {
        return header("LOCATION");
    }

    public String getCacheControl() {
        return header("CACHE-CONTROL");
    }
}

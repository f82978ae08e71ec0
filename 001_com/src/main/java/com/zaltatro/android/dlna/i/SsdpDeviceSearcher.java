/*
 * Runs SSDP discovery over UDP multicast, either by sending an M-SEARCH request and gathering the
 * HTTP replies until a deadline, or by blocking on the multicast port and reporting NOTIFY
 * announcements until stop() is called. getInstance keeps one searcher per integer key. search
 * writes found devices into a shared list that is deduplicated by unique id, and hands each device
 * to the listener either on the calling thread or through a small thread pool. listenNotify keeps
 * its socket in a field, so stop() can close it from another thread and end the blocked receive.
 */
package com.zaltatro.android.dlna.i;

import android.os.Build;
import android.os.SystemClock;

import com.zaltatro.common.module.dlna.IDeviceSearcher;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SsdpDeviceSearcher implements IDeviceSearcher {
    public int key;
    private boolean searching = false;
    private MulticastSocket socket = null;
    private boolean stopped = false;
    public static int MODE_SINGLE = 1;
    public static int MODE_CONTINUOUS = 2;
    private ArrayList<SsdpDevice> devices = new ArrayList();
    /**
     * Two core threads and a queue of three. Once 50 threads are busy and the queue is full, the
     * oldest waiting notification is dropped to make room for the new one.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 50, 5, TimeUnit.SECONDS, new ArrayBlockingQueue(3), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Created on the first getInstance call and filled lazily, with one searcher per key.
     */
    private static HashMap<Integer, SsdpDeviceSearcher> instances;

    private SsdpDeviceSearcher(int key) {
        this.key = key;
    }

    /**
     * Every call with the same key returns the same object, so flags, the socket and the device
     * list are shared by all callers that use that key.
     */
    public static SsdpDeviceSearcher getInstance(int key) {
        if(instances == null) {
            instances = new HashMap();
            instances.put(key, new SsdpDeviceSearcher(key));
            return (SsdpDeviceSearcher) instances.get(key);
        } else {
            SsdpDeviceSearcher s = (SsdpDeviceSearcher)instances.get(key);
            if(s == null) {
                s = new SsdpDeviceSearcher(key);
                instances.put(key, s);
            }

            return s;
        }
    }

    @Override
    public void search(String deviceType, IDeviceSearcher.SearchListener listener, boolean notifyInRealtime, int maxWaitTimeoutMsec) {
        // A second call made while a search is running returns at once, with no listener
        // callbacks.
        if(this.searching) {
            return;
        }
        this.searching = true;
        this.clearDevices();
        // This local list only decides whether to resend the request. The deduplicated list in the
        // field is kept separately by addDevice.
        ArrayList devices = new ArrayList();
        MulticastSocket socket = null;

        try {
            byte[] buffer = String.format("M-SEARCH * HTTP/1.1\r\nMX: 8\r\nST: %s\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n\r\n", deviceType).getBytes("ASCII");
            // The 1000 ms receive timeout wakes the loop about once a second, so the deadline is
            // checked even when no replies arrive.
            socket = SsdpSocketUtils.createSocket(1000);
            if (socket == null) {
                return;
            }
            long startTime = SystemClock.elapsedRealtime();
            byte[] b = new byte[1024];
            DatagramPacket dgram_read = null;
            boolean resend = true;

            // With maxWaitTimeoutMsec 5000 and no replies, the request goes out about five times,
            // once per receive timeout. After the first reply, no more requests are sent.
            while(SystemClock.elapsedRealtime() - startTime < (long)maxWaitTimeoutMsec) {
                if(resend) {
                    SsdpSocketUtils.send(socket, buffer);
                    if (DebugLog.isDebugEnabled) {
                        DebugLog.debug("SSDPDeviceSearcher", "broadcast ssdp search packet");
                    }
                    resend = false;
                }

                if (dgram_read == null) {
                    dgram_read = new DatagramPacket(b, 0, b.length);
                }

                try {
                    socket.receive(dgram_read);
                } catch (SocketTimeoutException timeout) {
                    // Search again as long as no device has answered
                    if (devices.isEmpty()) {
                        resend = true;
                    }
                    continue;
                }

                String response = new String(dgram_read.getData(), dgram_read.getOffset(), dgram_read.getLength());
                // Only HTTP replies are taken, so other traffic on the socket, such as M-SEARCH
                // requests echoed back, is ignored.
                if (response.startsWith("HTTP")) {
                    SsdpDevice s = new SsdpDevice(dgram_read);
                    devices.add(s);
                    this.addDevice(s);
                    if (listener != null) {
                        // In realtime mode the callback runs on the pool and its return value is
                        // ignored. Otherwise it runs here, and a true return ends the search
                        // early; the finally block still clears the flag and closes the socket.
                        if (notifyInRealtime) {
                            this.executor.execute(new DeviceNotifyTask(s, listener));
                        } else if (listener.onDeviceFound(s) && !notifyInRealtime) {
                            return;
                        }
                    }
                }
            }
        } catch (IOException e) {
            if(DebugLog.isDebugEnabled) {
                DebugLog.warn("SSDPDeviceSearcher", "search timeout");
            }
        } finally {
            // The flag is cleared on every exit path, including the early returns, so a later
            // search can start.
            this.searching = false;
            if (socket != null) socket.close();
        }
    }

    /**
     * Blocks the calling thread until stop() is called. Errors from the listener and Exceptions
     * from receive are swallowed, and the loop keeps going. A stop ends this call only: on the way
     * out the socket is closed and the flag cleared, so a later call listens again.
     */
    public void listenNotify(IDeviceSearcher.SearchListener listener) {
        // Kept in the field so stop() can close it from another thread. That makes the blocked
        // receive throw, and the loop then sees the flag.
        this.socket = SsdpSocketUtils.createListeningSocket();
        if(this.socket == null) {
            // A stop() issued before the socket could be opened is discarded here, so it does not
            // cancel the next call.
            this.stopped = false;
            return;
        }
        byte[] reads = new byte[1024];
        DatagramPacket dgram_read = null;
        SsdpDevice s = null;

        while(!this.stopped) {
            if(dgram_read == null) {
                dgram_read = new DatagramPacket(reads, 0, reads.length);
            }

            try {
                this.socket.receive(dgram_read);
                String message = new String(dgram_read.getData(), dgram_read.getOffset(), dgram_read.getLength());
                // Only NOTIFY announcements are reported. M-SEARCH traffic on the same port is
                // ignored.
                if(message.startsWith("NOTIFY")) {
                    s = new SsdpDevice(dgram_read);
                    if(listener != null) {

                        try {
                            listener.onDeviceFound(s);
                        } catch (Error error) {
                            ;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.socket.close();
        this.stopped = false;
    }

    /**
     * Sets the flag before closing, so the exception that the close causes in listenNotify's
     * receive is followed by the loop exit.
     */
    public void stop() {
        this.stopped = true;
        if(this.socket != null) {
            if(Build.VERSION.SDK_INT >= 24 && !this.socket.isClosed()) {
                this.socket.close();
            }

            this.socket.disconnect();
            this.socket.close();
        }
    }

    /**
     * Adds the device only if no stored device has the same unique id, compared ignoring case. The
     * loop returns from inside when the list runs out, and stops without adding as soon as an id
     * matches.
     */
    private synchronized void addDevice(SsdpDevice device) {
        if(this.devices == null) {
            this.devices = new ArrayList();
        }

        Iterator<SsdpDevice> iterator = this.devices.iterator();

        SsdpDevice d;
        do {
            if(!iterator.hasNext()) {
                this.devices.add(device);
                return;
            }

            d = iterator.next();
        } while(!d.getUniqueId().equalsIgnoreCase(device.getUniqueId()));

    }

    /**
     * Called at the start of each search, so the list holds only devices from the latest search.
     */
    private synchronized void clearDevices() {
        if(this.devices == null) {
            this.devices = new ArrayList();
        } else {
            this.devices.clear();
        }

    }

    /**
     * Carries one device to the listener on a pool thread for realtime notification.
     */
    private class DeviceNotifyTask implements Runnable {
        IDeviceSearcher.SearchListener listener;
        SsdpDevice device;

        public DeviceNotifyTask(SsdpDevice device, IDeviceSearcher.SearchListener listener) {
            this.device = device;
            this.listener = listener;
        }

        @Override
        public void run() {
            this.listener.onDeviceFound(this.device);
        }
    }
}

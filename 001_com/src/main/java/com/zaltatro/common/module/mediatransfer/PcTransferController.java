/*
 * Contract for a controller that connects to a host and port, reports connection and device
 * details, and exposes a counted, capped list of PcMusic entries.
 */
package com.zaltatro.common.module.mediatransfer;

import com.zaltatro.common.module.mediatransfer.entity.PcMusic;

public interface PcTransferController {
    void disconnect();

    String getDeviceName();

    int getCount();

    int getMaxCount();

    PcMusic[] getMusicList();

    int getConnectionState();

    int getState();

    String getDeviceIp();

    boolean isConnected();

    void refresh();

    void setClosing(boolean closing);

    void setMode(int mode, boolean enabled);

    void connectTo(String host, int port);

    void start();
}

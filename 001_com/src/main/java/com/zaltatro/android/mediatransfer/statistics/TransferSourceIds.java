package com.zaltatro.android.mediatransfer.statistics;

import com.zaltatro.common.statistics.easytrace.TraceEvent;

/**
 * Trace events of song transfer. The callers show no codes for these entries, so each takes a
 * distinct code from 50001 on and its own name as payload; the other catalogs use other ranges.
 */
public class TransferSourceIds extends TraceEvent {
    public static final TransferSourceIds CLICK_BLUETOOTH_SEND = new TransferSourceIds(50001, "CLICK_BLUETOOTH_SEND");
    public static final TransferSourceIds QR_CONNECTED = new TransferSourceIds(50002, "QR_CONNECTED");
    public static final TransferSourceIds WIFI_TRANSFER_SELECT = new TransferSourceIds(50003, "WIFI_TRANSFER_SELECT");

    private TransferSourceIds(int eventCode, String payload) {
        super(eventCode, payload);
    }
}

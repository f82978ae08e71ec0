/*
 * Measures data the app receives per kind of request and reports it as flow statistics, plus a
 * periodic per-network byte count for a listener. Callers bracket each request with onRequestStart
 * and onRequestEnd; one TrafficRecord per TrafficType is kept under the trafficRecords lock,
 * records of the same group are merged and those overlapped by another group are discarded. When a
 * group goes idle, a report check runs on the handler thread one second later. Before start(),
 * finished counts go to CommonServiceUtil2 instead.
 */
package com.zaltatro.common.network.traffic;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.task.FlowRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

import java.util.HashMap;
import java.util.Map;

/***
 * 流量统计
 */
public class TrafficMonitor {

    private boolean started;

    private HashMap<TrafficType, TrafficRecord> trafficRecords = new HashMap<TrafficType, TrafficRecord>();

    /**
     * Bumped by every beginRequest and scheduleCheck; a pending check runs only if the value is
     * unchanged, so new activity within the one-second delay cancels it.
     */
    private int requestSeq;

    private TrafficHandler handler;

    private static TrafficMonitor instance = new TrafficMonitor();

    /**
     * Guards lastNetworkType and lastRxBytes, the baseline for updateTraffic's deltas.
     */
    private Object networkLock = new Object();
    private String lastNetworkType;
    private long lastRxBytes;
    /**
     * True while a periodic update message (what 2) is pending, so only one is queued; used under
     * the trafficRecords lock.
     */
    private boolean reportScheduled;

    private TrafficListener listener;

    protected TrafficMonitor() {
    }

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public void stop() {
        // Cancels pending checks and updates, then counts bytes since the last update on the
        // calling thread.
        if (handler != null) {
            handler.cancelMessages();
            updateTraffic();
        }
    }

    public void start() {
        started = true;
        HandlerThread thread = new HandlerThread("traffic");
        thread.start();

        handler = new TrafficHandler(thread.getLooper());

        // Baseline so the first updateTraffic counts only bytes received after start.
        lastRxBytes = UidTrafficStats.getRxBytes();
        lastNetworkType = NetworkUtils.getNetworkTypeName(KGCommonApplication.getContext());
    }

    public void onRequestStart(TrafficType type) {
        beginRequest(type);
    }

    public void onRequestEnd(TrafficType type, long rxBytes) {
        // 启动服务阶段不统计流量
        if (!KGCommonApplication.isLoadDexFile) {
            synchronized (trafficRecords) {
                TrafficRecord record = trafficRecords.get(type);
                if (record != null && record.release(0)) {
                    record.reset();
                }
            }
            return;
        }
        endRequest(type, rxBytes);
    }

    public void flushTraffic() {

        synchronized (trafficRecords) {
            for (TrafficType type : trafficRecords.keySet()) {
                // markDeferred affects only active records, so requests now in flight end without
                // a report.
                trafficRecords.get(type).markDeferred();
            }
        }

        updateTraffic();
    }

    private void beginRequest(TrafficType type) {
        synchronized (trafficRecords) {
            requestSeq++;
            if (handler != null) {
                handler.scheduleUpdate();
            }

            boolean deferred = false;
            if (!trafficRecords.containsKey(type)) {
                trafficRecords.put(type, new TrafficRecord(type));
            }

            TrafficRecord record = trafficRecords.get(type);
            // Only the first concurrent request of a type reconciles the other records; later ones
            // just raise the count.
            if (record.isIdle()) {
                if (!started) {
                    // 启动阶段
                    // Before start() the request is counted by the background service.
                    BackgroundServiceUtil.setNetworkType(type);
                } else {
                    // 先merge，再reset
                    for (TrafficType t : trafficRecords.keySet()) {
                        if (t == type) {
                            continue;
                        }
                        TrafficRecord recordK = trafficRecords.get(t);
                        if (recordK.isSameGroup(type)) {
                            // 同一报文类型的记录都merge，并重置
                            if (recordK.isIdle() && !recordK.isNotStarted()) {
                                // 通过这里将所有闲置的流量记录都合并了
                                record.merge(recordK);
                                recordK.reset();
                            }
                            continue;
                        }
                        if (!recordK.isIdle()) {
                            // 有任意其他的组别活跃记录，则推迟检查
                            deferred = true;
                            continue;
                        }

                        if (!recordK.isNotStarted()) {
                            // 其他组别的闲置记录直接重置
                            recordK.reset();
                        }
                    }
                }
            }
            record.acquire();

            // Another group's overlapping traffic cannot be split from the uid counter, so every
            // active record, this one included, is marked deferred and will not be reported.
            if (deferred) {
                for (TrafficType t : trafficRecords.keySet()) {
                    TrafficRecord recordK = trafficRecords.get(t);
                    if (!recordK.isIdle()) {
                        recordK.markDeferred();
                    }
                }
            }
            return;
        }
    }

    private synchronized void endRequest(TrafficType type, long rxBytes) {
        synchronized (trafficRecords) {
            if (!trafficRecords.containsKey(type)) {
                return;
            }

            TrafficRecord record = trafficRecords.get(type);

            // release returns true only when the last active request of this type ends; earlier
            // ends just add their bytes.
            if (!record.release(rxBytes)) {
                return;
            }

            if (!started) {
                // 在启动阶段
                CommonServiceUtil2.startNetworkTaskDelayed(type, record.getBytes());
                record.reset();
                return;
            }

            // If another record is still active, a different group means this record's bytes are
            // discarded, while the same group takes them over via merge and reports later.
            for (TrafficType t : trafficRecords.keySet()) {
                TrafficRecord recordK = trafficRecords.get(t);
                if (recordK.isIdle()) {
                    continue;
                }

                if (!recordK.isSameGroup(type)) {
                    // 存在不同报文类型的活跃记录
                    record.reset();
                    return;
                }

                // 存在同时活跃的记录, merge, then reset
                assert recordK != record;

                recordK.merge(record);
                record.reset();
                return;
            }

            // canReport fails after deferral or a negative byte count; such records are dropped.
            if (record.canReport()) {
                scheduleCheck(record.getType());
            } else {
                record.reset();
            }
        }
    }

    /**
     * Nothing is sent without a known network; only PROTOCOL and DOWNLOAD produce a FlowRequest,
     * other types are dropped.
     */
    private void reportTraffic(TrafficType type, long bytes, long duration) {

        Context context = KGCommonApplication.getContext();
        String networkType = NetworkUtils.getNetworkTypeName(context);

        if (TextUtils.isEmpty(networkType) || "unknown".equalsIgnoreCase(networkType)
                || "nonetwork".equalsIgnoreCase(networkType)) {
            return;
        }

        switch (type) {
            case TRAFFIC_PROTOCOL:
            case TRAFFIC_DOWNLOAD:
                StatisticsDispatcher.dispatch(new FlowRequest(context, networkType, bytes, duration));
                break;
            default:
                break;
        }
    }

    private void scheduleCheck(TrafficType type) {
        int seq = ++requestSeq;
        handler.scheduleReport(type, seq);
    }

    private void checkAndReport(TrafficType type, int seq) {
        synchronized (trafficRecords) {
            if (seq != requestSeq) {
                return;
            }

            if (trafficRecords.containsKey(type)) {
                TrafficRecord record = trafficRecords.get(type);

                // getDuration returns the uid's received bytes since the record started, so both
                // values are in KB. Example: 800 KB from requests against 900 KB total is
                // reported; against 700 KB it is skipped, as the requests claim more than the app
                // received.
                long duration = record.getDuration() / 1024;
                long bytes = record.getBytes() / 1024;

                // Reset comes before the threshold test, so small or inconsistent records are
                // discarded too.
                record.reset();

                if (bytes > 500 && duration >= bytes)// kb单位,大于500k才上报
                    reportTraffic(type, bytes, duration);
            }
        }
    }

    private void updateTraffic() {

        if (handler == null) {
            return;
        }

        String networkType = null;
        long bytes = -1;
        synchronized (networkLock) {
            long rxBytes = UidTrafficStats.getRxBytes();

            String current = NetworkUtils.getNetworkTypeName(KGCommonApplication.getContext());

            boolean lastUnknown = isUnknownNetwork(lastNetworkType);

            // Whatever the current type, bytes since the last snapshot are charged to the previous
            // network if it was known, otherwise dropped, as the baseline moves on either way.
            // Example: a known previous type with counts 10,000 then 15,000 reports 5,000.
            if (isUnknownNetwork(current)) {
                if (!lastUnknown) {
                    // 在断网前记录
                    networkType = lastNetworkType;
                    bytes = rxBytes - lastRxBytes;
                }
            } else {
                if (!lastUnknown) {
                    // 使用上个网络类型记录
                    networkType = lastNetworkType;
                    bytes = rxBytes - lastRxBytes;
                }
            }

            lastRxBytes = rxBytes;
            lastNetworkType = current;
        }

        // bytes stays -1 when nothing was charged, so this also skips zero and negative deltas.
        if (!isUnknownNetwork(networkType) && bytes > 0) {
            if (DebugLog.enabled)
                DebugLog.log("traffic", "update " + networkType + " bytes " + bytes);
            TrafficListener listener = this.listener;
            if (listener != null) {
                listener.onTraffic(networkType, bytes);
            }
        }
    }

    private static boolean isUnknownNetwork(String type) {
        return TextUtils.isEmpty(type) || "unknown".equalsIgnoreCase(type) || "nonetwork".equalsIgnoreCase(type);
    }

    // 流量监听
    public interface TrafficListener {
        public void onTraffic(String networkType, long rxBytes);
    }

    protected class TrafficHandler extends Handler {

        public TrafficHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // what 1 carries a TrafficType in obj and the sequence in arg1; what 2 is the periodic
            // update.
            switch (msg.what) {
                case 1:
                    if (msg.obj instanceof TrafficType) {
                        checkAndReport((TrafficType) msg.obj, msg.arg1);
                    }
                    break;
                case 2:
                    updateTraffic();
                    rescheduleIfBusy();
                    break;
            }

        }

        public void cancelMessages() {
            removeMessages(1);
            removeMessages(2);
        }

        public void scheduleReport(TrafficType type, int seq) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = type;
            msg.arg1 = seq;
            sendMessageDelayed(msg, 1000);
        }

        public void scheduleUpdate() {
            synchronized (trafficRecords) {
                if (!reportScheduled) {
                    reportScheduled = true;
                    sendEmptyMessageDelayed(2, 15000L);
                }
            }
        }

        private void rescheduleIfBusy() {
            synchronized (trafficRecords) {
                // Updates repeat every 15 s while any record is active; once all are idle the flag
                // clears so the next beginRequest re-arms it.
                if (!allRecordsIdle(trafficRecords)) {
                    if (!reportScheduled) {
                        reportScheduled = true;
                    }
                    sendEmptyMessageDelayed(2, 15000L);
                } else {
                    reportScheduled = false;
                }
            }
        }

        private boolean allRecordsIdle(HashMap<TrafficType, TrafficRecord> records) {
            boolean allIdle = true;
            for (Map.Entry<TrafficType, TrafficRecord> entry : records.entrySet()) {
                TrafficRecord record = entry.getValue();
                if (!record.isIdle()) {
                    allIdle = false;
                    break;
                }
            }
            return allIdle;
        }
    }
}

/*
 * Gathers peer-to-peer statistics events and turns them into report requests. Uploader and serve
 * stats are merged per NAT type into this instance's current time bucket, kept in maps keyed by
 * bucket start time, and saved as JSON to two cache files. A background task loads earlier buckets
 * from those files. Once that load is done and a network-ready broadcast finds Wi-Fi, every bucket
 * except the current one is removed, the file is rewritten, and each record is dispatched. Refresh
 * and NAT-proxy client stats skip the buckets and are dispatched directly. Shared maps and
 * accumulators are guarded by the instance lock.
 */
package com.zaltatro.common.filemanager.stat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.downloadengine.stat.NatClientStat;
import com.zaltatro.common.filemanager.downloadengine.stat.NatServeStat;
import com.zaltatro.common.filemanager.downloadengine.stat.RefreshStat;
import com.zaltatro.common.filemanager.downloadengine.stat.UploaderStat;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.CursorUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PStatManager {
    /**
     * Callback that sendStatRecords applies to each record it sends. sendUploaderStats and
     * sendServeStats each supply one that turns a record into dispatched reports.
     */
    private interface StatConsumer<T> {
        void accept(T t);
    }

    /**
     * Holds the records of one kind that share a start time. records is keyed by NAT type, so a
     * bucket holds at most one merged record per NAT type. The no-argument constructor leaves both
     * fields null for jsonToBucket to fill in.
     */
    private class StatBucket<T> {
        public Date startTime;
        public SparseArray<T> records;

        StatBucket() {
            startTime = null;
            records = null;
        }

        StatBucket(final Date startTime, final SparseArray<T> records) {
            this.startTime = null;
            this.records = null;
            this.startTime = startTime;
            this.records = records;
        }
    }

    /**
     * Time in milliseconds of the last periodic save for each kind. onUploaderStat and
     * onNatProxyServeStat compare it against a 60000 ms threshold.
     */
    private long uploaderFlushTime;
    private long serveFlushTime;
    /**
     * Written by the broadcast receiver and read by the load task on another thread. Both flags
     * are volatile, so each side sees the latest value.
     */
    private volatile Boolean networkReady;
    private volatile boolean initialLoadDone;
    /**
     * Start time of this instance's current buckets. The same Date object serves as their map key
     * and their startTime, and sendStatRecords relies on that when it compares by reference.
     */
    private Date startDate;
    private Map<Date, StatBucket<UploaderStat>> uploaderStats;
    private StatBucket<UploaderStat> currentUploaderBucket;
    /**
     * Running accumulator for NAT-proxy client events. onNatProxyClientStat hands it off and
     * replaces it when a report is due.
     */
    private NatClientStat natProxyClientStat;
    private Map<Date, StatBucket<NatServeStat>> serveStats;
    private StatBucket<NatServeStat> currentServeBucket;

    public P2PStatManager() {
        startDate = new Date();
        initialLoadDone = false;
        networkReady = false;
        uploaderFlushTime = System.currentTimeMillis();
        serveFlushTime = System.currentTimeMillis();
        natProxyClientStat = new NatClientStat();
        uploaderStats = new HashMap<Date, P2PStatManager.StatBucket<UploaderStat>>();
        // The current buckets go into the maps right away, so every save and send sees them next
        // to any buckets loaded later.
        currentUploaderBucket = new StatBucket<UploaderStat>(startDate, new SparseArray<UploaderStat>());
        uploaderStats.put(startDate, currentUploaderBucket);
        serveStats = new HashMap<Date, P2PStatManager.StatBucket<NatServeStat>>();
        currentServeBucket = new StatBucket<NatServeStat>(startDate, new SparseArray<NatServeStat>());
        serveStats.put(startDate, currentServeBucket);
        this.registerNetworkReceiver();
        // A single-thread scheduled executor runs the file load once, off the constructing thread.
        final ScheduledExecutorService loadExecutor = Executors.newSingleThreadScheduledExecutor();
        loadExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                // The load adds file buckets to maps that already hold the current buckets.
                // loadFromFile takes the instance lock for its puts.
                P2PStatManager.this.loadFromFile(P2PStatManager.this.uploaderStats, UploaderStat.class);
                P2PStatManager.this.loadFromFile(P2PStatManager.this.serveStats, NatServeStat.class);
                // The flag is set before networkReady is checked, while the receiver checks the
                // two flags in the opposite order. Whichever of the two events happens last
                // triggers sendPendingStats.
                P2PStatManager.this.initialLoadDone = true;
                if (P2PStatManager.this.networkReady)
                {
                    P2PStatManager.this.sendPendingStats();
                }
            }
        }, 5000L, TimeUnit.MICROSECONDS);
        // shutdown still lets the already scheduled load run, then the executor's thread ends,
        // because delayed tasks are kept by default after shutdown.
        loadExecutor.shutdown();
    }

    private void registerNetworkReceiver() {
        BroadcastUtils.registerLocal(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // The flag becomes true only on Wi-Fi. A broadcast on any other connection clears
                // it, so a load that finishes afterwards does not send.
                P2PStatManager.this.networkReady = NetworkUtils.isWifi(KGCommonApplication.getContext());
                if (P2PStatManager.this.networkReady && P2PStatManager.this.initialLoadDone) {
                    P2PStatManager.this.sendPendingStats();
                }
            }
        }, new IntentFilter("com.zaltatro.viper.action.network_has_ready"));
    }

    /**
     * Writes both maps to their files whatever the one-minute timers say.
     */
    public void flushAllStats() {
        this.saveToFile(this.uploaderStats, UploaderStat.class);
        this.saveToFile(this.serveStats, NatServeStat.class);
    }

    /**
     * Uploader records go first, then serve records. Each step removes the non-current buckets and
     * rewrites its file before dispatching.
     */
    private void sendPendingStats() {
        this.sendUploaderStats();
        this.sendServeStats();
    }

    /**
     * Refresh stats are not buffered. Each one is stamped with the current download task status
     * count and dispatched immediately as a NatStatReport.
     */
    public void onRefreshStat(final RefreshStat stat) {
        DebugLog.debug("P2PStatManager::OnRefreshStatEvent " + stat);
        if (stat == null) {
            return;
        }
        stat.setActiveCount(DownloadFacade.getTaskStatusCount());
        StatisticsDispatcher.dispatch(new NatStatReport(KGCommonApplication.getContext(), stat));
    }

    public void onUploaderStat(final UploaderStat uploaderStat) {
        DebugLog.debug("P2PStatManager::OnUploaderStatEvent " + uploaderStat);
        if (uploaderStat == null) {
            return;
        }
        synchronized (this) {
            // Records merge by NAT type. The first event for a type is stored as the record and
            // absorbs later events through merge. For example, two events with NAT type 3 end up
            // as one record: the first object with the second merged into it.
            if (this.currentUploaderBucket.records.indexOfKey(uploaderStat.getNatType()) >= 0) {
                this.currentUploaderBucket.records.get(uploaderStat.getNatType()).merge(uploaderStat);
            }
            else {
                // The app version code is stamped only when a record is first inserted, so a
                // merged record keeps the version from its first event.
                uploaderStat.setWorkVersion(DeviceUtils.getAppVersionCode(KGCommonApplication.getContext()));
                this.currentUploaderBucket.records.put(uploaderStat.getNatType(), uploaderStat);
            }
        }
        // Throttles saves. With the last save at 0 ms, an event at 59999 ms does not save, and one
        // at 60000 ms saves the whole map, older loaded buckets included, and restarts the timer.
        final long now = System.currentTimeMillis() ;
        if (now - this.uploaderFlushTime >= 60000L) {
            this.uploaderFlushTime = now;
            this.saveToFile(this.uploaderStats, UploaderStat.class);
        }
    }

    /**
     * Session, invalid, client, duration, packet and retry counts are summed across events. NAT
     * type, success count and over count are overwritten with the latest values. When the latest
     * success or over count is 1, the accumulated stat is detached and replaced with a new one.
     * For example, sessions 2 then 3, with over 1 on the second event, produce a report with 5
     * sessions.
     */
    public void onNatProxyClientStat(final NatClientStat natClientStat) {
        if (natClientStat == null) {
            return;
        }
        DebugLog.debug("P2PStatManager::OnNatProxyClientStatEvent success [" + natClientStat.getSuccessCount() + "], over [" + natClientStat.getOverCount() + "]");
        NatClientStat statToReport = null;
        synchronized (this) {
            this.natProxyClientStat.setNatType(natClientStat.getNatType());
            this.natProxyClientStat.setSessionCount(this.natProxyClientStat.getSessionCount() + natClientStat.getSessionCount());
            this.natProxyClientStat.setSuccessCount(natClientStat.getSuccessCount());
            this.natProxyClientStat.setOverCount(natClientStat.getOverCount());
            this.natProxyClientStat.setInvalidCount(this.natProxyClientStat.getInvalidCount() + natClientStat.getInvalidCount());
            this.natProxyClientStat.setClientCount(this.natProxyClientStat.getClientCount() + natClientStat.getClientCount());
            this.natProxyClientStat.setTotalDuration(this.natProxyClientStat.getTotalDuration() + natClientStat.getTotalDuration());
            this.natProxyClientStat.setChannelDuration(this.natProxyClientStat.getChannelDuration() + natClientStat.getChannelDuration());
            this.natProxyClientStat.setPacketCount(this.natProxyClientStat.getPacketCount() + natClientStat.getPacketCount());
            this.natProxyClientStat.setRetryCount(this.natProxyClientStat.getRetryCount() + natClientStat.getRetryCount());
            // A stat that ends without counts is still detached and reset here, but the check
            // after the lock keeps it from being dispatched.
            if (this.natProxyClientStat.getSuccessCount() == 1 || this.natProxyClientStat.getOverCount() == 1) {
                if (!this.natProxyClientStat.hasCount()) {
                    DebugLog.warn("P2PStatManager::OnNatProxyClientStatEvent over, but has no any count");
                }
                statToReport = this.natProxyClientStat;
                this.natProxyClientStat = new NatClientStat();
            }
        }
        // Dispatch happens outside the lock, on the detached object, which no later event can
        // modify.
        if (statToReport != null && statToReport.hasCount()) {
            StatisticsDispatcher.dispatch(new ConnectStatReport(KGCommonApplication.getContext(), statToReport));
        }
    }

    public void onNatProxyServeStat(final NatServeStat natServeStat) {
        DebugLog.debug("P2PStatManager::OnNatProxyServeStatEvent " + natServeStat);
        if (natServeStat == null) {
            return;
        }
        synchronized (this) {
            // Derived totals are computed before merging: allClientDuration is onlineCount times
            // duration and allChannelDuration is maxChannel times duration. For example, 4 online
            // over a duration of 30 gives 120.
            natServeStat.setAllClientDuration((long)(natServeStat.getOnlineCount() * natServeStat.getDuration()));
            natServeStat.setAllChannelDuration((long) (natServeStat.getMaxChannel() * natServeStat.getDuration()));
            if (this.currentServeBucket.records.indexOfKey(natServeStat.getNatType()) >= 0) {
                this.currentServeBucket.records.get(natServeStat.getNatType()).merge(natServeStat);
            }
            else {
                this.currentServeBucket.records.put(natServeStat.getNatType(), natServeStat);
            }
        }
        final long now = System.currentTimeMillis();
        if (now - this.serveFlushTime >= 60000L) {
            this.serveFlushTime = now;
            this.saveToFile(this.serveStats, NatServeStat.class);
        }
    }

    /**
     * Serializes every non-empty bucket into one JSON array and overwrites the file for that kind.
     * UploaderStat selects the uploader file and any other class selects the serve file. An empty
     * map returns early and leaves the existing file untouched.
     */
    private synchronized <T> void saveToFile(final Map<Date, StatBucket<T>> saveMap, final Class<T> clazz) {
        DebugLog.debug("P2PStatManager::StatSaveToFile: " + clazz.getName());
        if (saveMap.isEmpty()) {
            return;
        }
        BufferedWriter bufferedWriter = null;
        try
        {
            final JSONArray jsonArray = new JSONArray();
            // The JSON is built under the lock so it sees a consistent map; file I/O also happens
            // under the lock, so saves do not overlap.
            synchronized (this) {
                for (StatBucket<T> bucket : saveMap.values()) {
                    if (bucket.records.size() == 0) {
                        continue;
                    }
                    jsonArray.put(this.bucketToJson(bucket));
                }
            }
            // The file holds only what the map holds now, so buckets removed by sendStatRecords
            // disappear from disk on this write.
            final String statSavePath = (clazz == UploaderStat.class) ? this.uploaderStatPath() : this.serveStatPath();
            bufferedWriter = new BufferedWriter(new FileWriter(statSavePath));
            final String statRecords = jsonArray.toString();
            DebugLog.debug("P2PStatManager::StatSaveToFile " + statRecords);
            bufferedWriter.write(statRecords);
            bufferedWriter.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            CursorUtils.close(bufferedWriter);
        }
    }

    /**
     * Reads the whole file, joining lines with no separator (saveToFile writes a single line),
     * parses it as a JSON array, and puts each decoded bucket into the map under its start time. A
     * missing file or empty content returns early. IO and JSON errors are logged, and the map
     * keeps whatever was put before the failure.
     */
    private <T> void loadFromFile(final Map<Date, StatBucket<T>> map, final Class<T> clazz) {
        DebugLog.debug("P2PStatManager::LoadStatFromFile: " + clazz.getName());
        try {
            String statRecords = "";
            String statSavePath = "";
            if (clazz == UploaderStat.class) {
                statSavePath = this.uploaderStatPath();
            }
            else if (clazz == NatServeStat.class) {
                statSavePath = this.serveStatPath();
            }
            if (!FileUtils.exists(statSavePath)) {
                return;
            }
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(statSavePath));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    statRecords += line;
                }
            }
            finally {
                CursorUtils.close(bufferedReader);
            }
            DebugLog.debug("P2PStatManager::LoadStatFromFile " + statRecords);
            if (statRecords.isEmpty()) {
                return;
            }
            JSONArray jsonArray = new JSONArray(statRecords);
            if (jsonArray.length() > 0) {
                synchronized (this) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final StatBucket<T> statBucket = this.jsonToBucket(jsonArray.getJSONObject(i), clazz);
                        // A decoded bucket with the same start time as an existing entry replaces
                        // that entry.
                        map.put(statBucket.startTime, statBucket);
                    }
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        DebugLog.debug("P2PStatManager::LoadStatFromFile " + map.size() + " records after load.");
    }

    /**
     * Under the lock, moves every bucket other than the current one into a local map, removes it
     * from the shared map, and rewrites the file, so a later load cannot find those buckets again.
     * The moved records are then passed to the consumer one by one outside the lock.
     */
    private <T> void sendStatRecords(final Map<Date, StatBucket<T>> map, final StatBucket<T> statBucket, final Class<T> clazz, final StatConsumer<T> statConsumer) {
        DebugLog.debug("P2PStatManager::StatSender " + map);
        if (statConsumer == null) {
            return;
        }
        final Map<Date, StatBucket<T>> toSendRecords = new HashMap<Date, StatBucket<T>>();
        synchronized (this) {
            final Iterator<StatBucket<T>> iterator = map.values().iterator();
            while (iterator.hasNext()) {
                final StatBucket<T> statBucket2 = iterator.next();
                // This compares references. Loaded buckets carry Date objects created by
                // parseDate, so they are distinct from the current bucket's startTime object. The
                // current bucket stays in the map and keeps accumulating.
                if (statBucket2.startTime != statBucket.startTime) {
                    toSendRecords.put(statBucket2.startTime, statBucket2);
                    iterator.remove();
                }
            }
            this.saveToFile(map, clazz);
        }
        if (!toSendRecords.isEmpty())
        {
            DebugLog.debug("P2PStatManager::SendT Sending " + toSendRecords.size() + " records.");
            for (final StatBucket<T> statBucket3 : toSendRecords.values()) {
                for (int i = 0; i < statBucket3.records.size(); ++i)
                {
                    DebugLog.debug("P2PStatManager::SendT Sending key " + statBucket3.records.keyAt(i) + " value " + statBucket3.records.valueAt(i));
                    statConsumer.accept(statBucket3.records.valueAt(i));
                }
            }
        }
    }

    private void sendUploaderStats() {
        DebugLog.debug("P2PStatManager::SendUploaderStat " + this.uploaderStats);
        // Each uploader record is dispatched as a DownloadStatReporter. It is also sent through
        // reportUploaderStat when the screen is supported and the app version code is below 8940.
        this.sendStatRecords(this.uploaderStats, this.currentUploaderBucket, UploaderStat.class, new StatConsumer<UploaderStat>() {
            @Override
            public void accept(final UploaderStat uploaderStat) {
                Context ctx = KGCommonApplication.getContext();
                StatisticsDispatcher.dispatch(new DownloadStatReporter(ctx, uploaderStat));
                if (DisplayUtils.isSupportedScreen() && DeviceUtils.getAppVersionCode(ctx) < 8940) {
                    P2PStatManager.this.reportUploaderStat(uploaderStat);
                }
            }
        });
    }

    private void sendServeStats() {
        DebugLog.debug("P2PStatManager::SendNatProxyServeStat " + this.serveStats);
        // Each serve record becomes one ChannelStatReport.
        this.sendStatRecords(this.serveStats, this.currentServeBucket, NatServeStat.class, new StatConsumer<NatServeStat>() {
            @Override
            public void accept(final NatServeStat natServeStat) {
                StatisticsDispatcher.dispatch(new ChannelStatReport(KGCommonApplication.getContext(), natServeStat));
            }
        });
    }

    /**
     * Produces {"Start": time formatted to the second, "StatData": [records]}. The SparseArray
     * keys are not written, because each record carries its own NAT type and jsonToBucket rebuilds
     * the keys from it. A null bucket gives {}, and a JSONException returns whatever was built so
     * far.
     */
    private <T> JSONObject bucketToJson(final StatBucket<T> statBucket) {
        final JSONObject jsonObject = new JSONObject();
        if (statBucket != null) {
            try {
                jsonObject.put("Start", this.formatDate(statBucket.startTime));
                final JSONArray jsonArray = new JSONArray();
                jsonObject.put("StatData", jsonArray);
                for (int i = 0; i < statBucket.records.size(); ++i) {
                    jsonArray.put(this.statToJson(statBucket.records.valueAt(i)));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Reverses bucketToJson. Records are re-keyed by their NAT type, and objects of neither known
     * class are dropped. An unparseable Start string falls back to the current time through
     * parseDate.
     */
    private <T> StatBucket<T> jsonToBucket(final JSONObject jsonObject, final Class<T> clazz) {
        final StatBucket statBucket = new StatBucket();
        if (jsonObject != null) {
            try {
                statBucket.startTime = this.parseDate(jsonObject.getString("Start"));
                final JSONArray jsonArray = jsonObject.getJSONArray("StatData");
                if (jsonArray != null) {
                    statBucket.records = new SparseArray();
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        final Object object = this.jsonToStat(jsonArray.getJSONObject(i), clazz);
                        Integer type = null;
                        if (object instanceof UploaderStat) {
                            final UploaderStat uploaderStat = (UploaderStat)object;
                            type = uploaderStat.getNatType();
                        }
                        else if (object instanceof NatServeStat) {
                            final NatServeStat natServeStat = (NatServeStat)object;
                            type = natServeStat.getNatType();
                        }
                        if (type != null) {
                            statBucket.records.put(type, object);
                        }
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return statBucket;
    }

    /**
     * The key names here must match the ones jsonToStat reads, so a field added to one method
     * needs the same key in the other. Objects of any other type serialize to {}.
     */
    private <T> JSONObject statToJson(final T o) {
        final JSONObject jsonObject = new JSONObject();
        if (o != null) {
            try {
                if (o instanceof UploaderStat) {
                    final UploaderStat uploaderStat = (UploaderStat)o;
                    jsonObject.put("NatType", uploaderStat.getNatType());
                    jsonObject.put("WorkVer", uploaderStat.getWorkVersion());
                    jsonObject.put("StopDuration", uploaderStat.getStopDuration());
                    jsonObject.put("StartupDuration", uploaderStat.getStartupDuration());
                    jsonObject.put("SessionCount", uploaderStat.getSessionCount());
                    jsonObject.put("AcceptedSessionCount", uploaderStat.getAcceptedSessionCount());
                    jsonObject.put("TransmittedSessionCount", uploaderStat.getTransmittedSessionCount());
                    jsonObject.put("DeniedSessionCount", uploaderStat.getDeniedSessionCount());
                    jsonObject.put("FileNotExistSessionCount", uploaderStat.getFileNotExistSessionCount());
                    jsonObject.put("DisabledSessionCount", uploaderStat.getDisabledSessionCount());
                    jsonObject.put("Channel1Duration", uploaderStat.getChannel1Duration());
                    jsonObject.put("Channel2Duration", uploaderStat.getChannel2Duration());
                    jsonObject.put("Channel3Duration", uploaderStat.getChannel3Duration());
                    jsonObject.put("ChannelTotalDuration", uploaderStat.getChannelTotalDuration());
                    jsonObject.put("UploadTotalDuration", uploaderStat.getUploadTotalDuration());
                    jsonObject.put("TransmitTotalDuration", uploaderStat.getTransmitTotalDuration());
                    jsonObject.put("UploadBlockTotal", uploaderStat.getUploadBlockTotal());
                    jsonObject.put("RequestBlockTotal", uploaderStat.getRequestBlockTotal());
                    jsonObject.put("TopHash", uploaderStat.getTopHash());
                    jsonObject.put("TopHashCount", uploaderStat.getTopHashCount());
                    jsonObject.put("HashCount", uploaderStat.getHashCount());
                }
                else if (o instanceof NatServeStat) {
                    final NatServeStat natServeStat = (NatServeStat)o;
                    jsonObject.put("NatType", natServeStat.getNatType());
                    jsonObject.put("AcceptTimes", natServeStat.getAcceptTimes());
                    jsonObject.put("DenyTimes", natServeStat.getDenyTimes());
                    jsonObject.put("OnlineCount", natServeStat.getOnlineCount());
                    jsonObject.put("InvalidRoutePkgNum", natServeStat.getInvalidRoutePkgNum());
                    jsonObject.put("RoutePkgNum", natServeStat.getRoutePkgNum());
                    jsonObject.put("Duration", natServeStat.getDuration());
                    jsonObject.put("MaxChannel", natServeStat.getMaxChannel());
                    jsonObject.put("AllClientDuration", natServeStat.getAllClientDuration());
                    jsonObject.put("AllChannelDuration", natServeStat.getAllChannelDuration());
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Creates the instance by reflection through the class's no-argument constructor. If that
     * fails, null is returned. A missing key stops the field copy at that point, and the partly
     * filled object is returned with its remaining fields at their defaults.
     */
    private <T> T jsonToStat(final JSONObject jsonObject, final Class<T> clazz) {
        T object = null;
        try {
            object = clazz.newInstance();
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
        if (jsonObject != null) {
            try {
                if (object instanceof UploaderStat) {
                    final UploaderStat uploaderStat = (UploaderStat)object;
                    uploaderStat.setNatType(jsonObject.getInt("NatType"));
                    uploaderStat.setWorkVersion(jsonObject.getInt("WorkVer"));
                    uploaderStat.setStopDuration(jsonObject.getInt("StopDuration"));
                    uploaderStat.setStartupDuration(jsonObject.getInt("StartupDuration"));
                    uploaderStat.setSessionCount(jsonObject.getInt("SessionCount"));
                    uploaderStat.setAcceptedSessionCount(jsonObject.getInt("AcceptedSessionCount"));
                    uploaderStat.setTransmittedSessionCount(jsonObject.getInt("TransmittedSessionCount"));
                    uploaderStat.setDeniedSessionCount(jsonObject.getInt("DeniedSessionCount"));
                    uploaderStat.setFileNotExistSessionCount(jsonObject.getInt("FileNotExistSessionCount"));
                    uploaderStat.setDisabledSessionCount(jsonObject.getInt("DisabledSessionCount"));
                    uploaderStat.setChannel1Duration(jsonObject.getInt("Channel1Duration"));
                    uploaderStat.setChannel2Duration(jsonObject.getInt("Channel2Duration"));
                    uploaderStat.setChannel3Duration(jsonObject.getInt("Channel3Duration"));
                    uploaderStat.setChannelTotalDuration(jsonObject.getInt("ChannelTotalDuration"));
                    uploaderStat.setUploadTotalDuration(jsonObject.getInt("UploadTotalDuration"));
                    uploaderStat.setTransmitTotalDuration(jsonObject.getInt("TransmitTotalDuration"));
                    uploaderStat.setUploadBlockTotal(jsonObject.getInt("UploadBlockTotal"));
                    uploaderStat.setRequestBlockTotal(jsonObject.getInt("RequestBlockTotal"));
                    uploaderStat.setTopHash(jsonObject.getString("TopHash"));
                    uploaderStat.setTopHashCount(jsonObject.getInt("TopHashCount"));
                    uploaderStat.setHashCount(jsonObject.getInt("HashCount"));
                }
                else if (object instanceof NatServeStat) {
                    final NatServeStat natServeStat = (NatServeStat)object;
                    natServeStat.setNatType(jsonObject.getInt("NatType"));
                    natServeStat.setAcceptTimes(jsonObject.getInt("AcceptTimes"));
                    natServeStat.setDenyTimes(jsonObject.getInt("DenyTimes"));
                    natServeStat.setOnlineCount(jsonObject.getInt("OnlineCount"));
                    natServeStat.setInvalidRoutePkgNum(jsonObject.getInt("InvalidRoutePkgNum"));
                    natServeStat.setRoutePkgNum(jsonObject.getInt("RoutePkgNum"));
                    natServeStat.setDuration(jsonObject.getInt("Duration"));
                    natServeStat.setMaxChannel(jsonObject.getInt("MaxChannel"));
                    // Unlike the other fields, the two derived duration totals are read as long,
                    // matching the long values set in onNatProxyServeStat.
                    natServeStat.setAllClientDuration(jsonObject.getLong("AllClientDuration"));
                    natServeStat.setAllChannelDuration(jsonObject.getLong("AllChannelDuration"));
                }
            }
            catch (JSONException e4) {
                e4.printStackTrace();
            }
        }
        return object;
    }

    private String uploaderStatPath() {
        // Both files live in the app cache directory, which Android may clear. Losing them only
        // drops buckets that have not been sent yet.
        return KGCommonApplication.getContext().getCacheDir().getPath() + "/p2p_uploader_stat.json";
    }

    private String serveStatPath() {
        return KGCommonApplication.getContext().getCacheDir().getPath() + "/natproxy_serve_stat.json";
    }

    /**
     * A new formatter is created per call because SimpleDateFormat is not thread-safe. The pattern
     * uses the default time zone and drops milliseconds, so a start of 12:00:05.750 reads back as
     * 12:00:05.
     */
    private String formatDate(final Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private Date parseDate(final String s) {
        try {
            // If parsing fails, the current time is used, so a bad entry is still loaded under a
            // fresh key.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }

    public void reportPeerStart(final long peerId) {
        // Building and dispatching run on a TaskExecutor thread instead of the caller's thread.
        // Start and stop differ only in the event id passed to reportPeerEvent.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                P2PStatManager.this.reportPeerEvent(peerId, 1201202);
            }
        });
    }

    public void reportPeerStop(final long peerId) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                P2PStatManager.this.reportPeerEvent(peerId, 1201203);
            }
        });
    }

    /**
     * Sends an extra report per uploader record. Each duration is divided by 1000 with integer
     * division, so 2500 becomes 2. checkCondition always returns true, so this request has no
     * gate, unlike reportPeerEvent. Any Throwable is swallowed and printed only in debug builds.
     */
    private void reportUploaderStat(final UploaderStat uploaderStat) {
        try {
            final Context ctx = KGCommonApplication.getContext();
            final StatisticsEvent event = new StatisticsEvent(124, 1201201);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("nat", uploaderStat.getNatType());
            jsonObject.put("workVer", uploaderStat.getWorkVersion());
            jsonObject.put("dStop", uploaderStat.getStopDuration() / 1000L);
            jsonObject.put("dStartup", uploaderStat.getStartupDuration() / 1000L);
            jsonObject.put("cntSession", uploaderStat.getSessionCount());
            jsonObject.put("cntAccepted", uploaderStat.getAcceptedSessionCount());
            jsonObject.put("cntDenied", uploaderStat.getDeniedSessionCount());
            jsonObject.put("cntNotExist", uploaderStat.getFileNotExistSessionCount());
            jsonObject.put("dChannel1", uploaderStat.getChannel1Duration() / 1000L);
            jsonObject.put("dChannel2", uploaderStat.getChannel2Duration() / 1000L);
            jsonObject.put("dChannel3", uploaderStat.getChannel3Duration() / 1000L);
            jsonObject.put("dAllChannel", uploaderStat.getChannelTotalDuration() / 1000L);
            jsonObject.put("dUpload", uploaderStat.getUploadTotalDuration() / 1000L);
            jsonObject.put("cntUBlock", uploaderStat.getUploadBlockTotal());
            jsonObject.put("cntRBlock", uploaderStat.getRequestBlockTotal());
            jsonObject.put("cntDevice", uploaderStat.getDisabledSessionCount());
            jsonObject.put("cntTransmitted", uploaderStat.getTransmittedSessionCount());
            jsonObject.put("dTransmit", uploaderStat.getTransmitTotalDuration() / 1000L);
            jsonObject.put("hash", uploaderStat.getTopHash());
            jsonObject.put("hCount", uploaderStat.getTopHashCount());
            jsonObject.put("cntHash", uploaderStat.getHashCount());
            event.setContent(jsonObject.toString());
            StatisticsDispatcher.dispatch(new BaseStatRequest(ctx, event) {
                @Override
                protected boolean checkCondition() {
                    return true;
                }
            });
        }
        catch (Throwable e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the peer id as a string together with the uuid from CommonSettingPrefs. Dispatch is
     * gated on UserVipHelper.isFlag31OrService at send time, and failures are swallowed like in
     * reportUploaderStat.
     */
    private void reportPeerEvent(final long peerId, final int eventId) {
        try {
            final Context ctx = KGCommonApplication.getContext();
            final StatisticsEvent event = new StatisticsEvent(124, eventId);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("peerID", String.valueOf(peerId));
            jsonObject.put("mid", CommonSettingPrefs.getInstance().getUuid());
            event.setContent(jsonObject.toString());
            StatisticsDispatcher.dispatch(new BaseStatRequest(ctx, event) {
                @Override
                protected boolean checkCondition() {
                    return UserVipHelper.isFlag31OrService();
                }
            });
        }
        catch (Throwable e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
    }
}

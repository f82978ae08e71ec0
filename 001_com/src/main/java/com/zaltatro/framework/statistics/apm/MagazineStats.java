package com.zaltatro.framework.statistics.apm;

import android.os.SystemClock;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;

/**
 * Times a page from its creation until its list first shows: the time before the data load
 * (pause, kept as the entry's mid time), the load span itself, whether the data came over the
 * network or from a cache, and whether it held anything.
 */
public class MagazineStats {
    private final ApmDataEnum dataEnum;
    private final ApmReporter apm;
    private boolean running;
    private long loadStart;

    public MagazineStats(ApmDataEnum data) {
        dataEnum = data;
        apm = ApmReporter.getInstance();
    }

    public void start() {
        apm.startData(dataEnum, -2);
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

    /** Once false, the page's callers make no more calls for this entry. */
    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setType(int type) {
        apm.addKeyValue(dataEnum, "state_1", String.valueOf(type));
    }

    /** Keeps the time since start as the entry's mid time: the page waited until here. */
    public void pause() {
        apm.recordRaw(dataEnum, -2);
    }

    public void beginLoad() {
        loadStart = SystemClock.elapsedRealtime();
    }

    /** The load span since beginLoad, in ms. */
    public void endLoad() {
        if (loadStart > 0) {
            apm.addKeyValue(dataEnum, "para", String.valueOf(SystemClock.elapsedRealtime() - loadStart));
            loadStart = 0;
        }
    }

    /** The data was asked of the network. */
    public void markNetwork() {
        apm.addKeyValue(dataEnum, "fs", "net");
    }

    public void setFromCache(boolean fromCache) {
        apm.addKeyValue(dataEnum, "fc", fromCache ? "1" : "0");
    }

    /** hasData false marks the entry failed. */
    public void setResult(boolean fromCache, boolean hasData) {
        setFromCache(fromCache);
        apm.reportFlag(dataEnum, hasData);
    }

    /** Ends the timing now and sends the entry. */
    public void finish() {
        apm.endData(dataEnum, -2);
    }
}

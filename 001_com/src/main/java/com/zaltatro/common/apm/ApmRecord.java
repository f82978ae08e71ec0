package com.zaltatro.common.apm;

import android.os.Bundle;

/**
 * What an APM recorder offers for each ApmDataEnum entry: its timestamps, its key values and
 * flags, and the reports it sends. ApmReporter hands each call to the recorder of its process.
 */
public interface ApmRecord {
    void startData(ApmDataEnum type, long timestamp);

    void endData(ApmDataEnum type, long timestamp);

    void updateTimes(ApmDataEnum type, long timestamp);

    void stopData(ApmDataEnum type, long timestamp);

    void recordTime(ApmDataEnum type, long timestamp);

    void recordWithFanxingInfo(ApmDataEnum type, long timestamp);

    void recordRaw(ApmDataEnum type, long timestamp);

    boolean isAllowed(ApmDataEnum type);

    void addKeyValue(ApmDataEnum type, String name, String value);

    void removeExcessByType(ApmDataEnum type);

    void removeByType(ApmDataEnum type);

    void clearByType(ApmDataEnum type);

    void reportBundle(ApmDataEnum type, Bundle bundle);

    void reportFlag(ApmDataEnum type, boolean flag);

    void reportKeyValue(String actionId, String json);

    void setApmFlag(int code, boolean mobile);

    void reportDataCollect(DataCollectApmEntity data);

    /** Marks the open record as interrupted, e.g. by the app going to the background. */
    default void setInterrupted(ApmDataEnum type, boolean interrupted) {
    }
}

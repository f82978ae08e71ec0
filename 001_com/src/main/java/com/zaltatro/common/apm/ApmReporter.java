/*
 * ApmReporter is the single entry point for APM records in every process. At construction it picks
 * one backing recorder by process: the foreground recorder, a ServiceApmReporter that forwards
 * each call through CommonServiceUtil2, or an inline recorder that only logs start, end, update
 * and stop calls and ignores the rest. Most ApmRecord calls on this class pass through unchanged.
 * The timed ones first replace a -2 timestamp with SystemClock.elapsedRealtime(). Calls that open
 * or close an entry also update the running set, which isRunning reads. recordWithFanxingInfo
 * attaches the user's key values before forwarding, and the set*Time helpers send named times as
 * key values.
 */
package com.zaltatro.common.apm;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.fanxing.apm.ApmTracker;
import com.zaltatro.fanxing.base.session.GlobalUserManager;

public class ApmReporter implements ApmRecord {
    /**
     * Assigned only in the constructor, so the process is decided once per instance. Every call
     * below reaches the recorder through this field.
     */
    private ApmRecord delegate;

    /** Entries started in this process and not yet ended, stopped, removed or cleared. */
    private final Set<ApmDataEnum> running = Collections.newSetFromMap(new ConcurrentHashMap<ApmDataEnum, Boolean>());

    private static volatile ApmReporter instance;
    private static Object lock = new Object();

    /**
     * Double-checked locking. The volatile field lets a thread that skips the lock still see a
     * fully constructed reporter, and the second null check stops two racing threads from each
     * building one.
     */
    public static ApmReporter getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) instance = new ApmReporter();
            }
        }

        return instance;
    }

    /**
     * The foreground check runs first, so if both process checks passed, the foreground recorder
     * would win.
     */
    private ApmReporter() {
        if (KGCommonApplication.isForeProcess()) {
            delegate = ForeProcessApmReporter.getInstance();
        } else if (KGCommonApplication.isSupportProcess()) {
            delegate = new ServiceApmReporter();
        } else {
            // Fallback for any other process. Start, end, update and stop only log an error. All
            // other calls do nothing.
            delegate = new ApmRecord() {

                @Override
                public void startData(ApmDataEnum type, long timestamp) {
                    logFailure(type);
                }

                @Override
                public void endData(ApmDataEnum type, long timestamp) {
                    logFailure(type);
                }

                @Override
                public void updateTimes(ApmDataEnum type, long timestamp) {
                    logFailure(type);
                }

                @Override
                public void stopData(ApmDataEnum type, long timestamp) {
                    logFailure(type);
                }

                private void logFailure(ApmDataEnum type){
                    Log.e("",(""+(type==null?"":type.getCode())+" failed, current process is no support."));
                }

                @Override
                public void recordTime(ApmDataEnum type, long timestamp) {
                }

                @Override
                public void recordWithFanxingInfo(ApmDataEnum type, long timestamp) {
                }

                @Override
                public void recordRaw(ApmDataEnum type, long extra) {

                }

                @Override
                public boolean isAllowed(ApmDataEnum type) {
                    // Returns false, so any caller that gates work on isAllowed sends nothing from
                    // such a process.
                    return false;
                }

                @Override
                public void addKeyValue(ApmDataEnum type, String name, String value) {
                }

                @Override
                public void removeExcessByType(ApmDataEnum type) {
                }

                @Override
                public void removeByType(ApmDataEnum type) {
                }

                @Override
                public void clearByType(ApmDataEnum type) {
                }

                @Override
                public void reportBundle(ApmDataEnum type, Bundle bundle) {
                }

                @Override
                public void reportFlag(ApmDataEnum type, boolean flag) {
                }

                @Override
                public void reportKeyValue(String actionId, String json) {
                }

                @Override
                public void setApmFlag(int code, boolean mobile) {
                }

                @Override
                public void reportDataCollect(DataCollectApmEntity data) {

                }
            };
        }
        // Uses the same two checks as the branch above. It is true exactly when one of them
        // passes, so it is false when the logging fallback was chosen.
        enabled = KGCommonApplication.isForeProcess() || KGCommonApplication.isSupportProcess();
    }

    /** Whether this process has a recorder; elsewhere each call is only logged. */
    private final boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * True between a start (startData, recordTime or recordWithFanxingInfo) and the next endData,
     * stopData, removeByType or clearByType.
     */
    public boolean isRunning(ApmDataEnum type) {
        return running.contains(type);
    }

    /** Sends a tab load: its start time and the tracker's values; the record stays open. */
    public void report(ApmTracker tracker, long startTime) {
        // Calls the delegate directly, not this class's startData. The type is therefore not added
        // to running, and a -2 start time is passed on without conversion.
        delegate.startData(tracker.getApmData(), startTime);
        tracker.writeTo(delegate);
    }

    /** Sends a tab load with its start and end times. */
    public void report(ApmTracker tracker, long startTime, long endTime) {
        report(tracker, startTime);
        // This end also bypasses this class, so running is unchanged and a -2 end time is not
        // converted.
        delegate.endData(tracker.getApmData(), endTime);
    }


    @Override
    public void startData(ApmDataEnum type, long timestamp) {
        // Marked before forwarding, so isRunning turns true even when the delegate only logs.
        running.add(type);
        // -2 means "now". For example, startData(type, -2) at an elapsed realtime of 5000 ms
        // forwards 5000. Every other value, including 0 and -1, is forwarded as given.
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.startData(type, timestamp);
    }

    @Override
    public void endData(ApmDataEnum type, long timestamp) {
        running.remove(type);
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.endData(type, timestamp);
    }

    @Override
    public void updateTimes(ApmDataEnum type, long timestamp) {
        // Converts -2 like the other timed calls but leaves the running set alone.
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.updateTimes(type, timestamp);
    }

    @Override
    public void stopData(ApmDataEnum type, long timestamp) {
        running.remove(type);
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.stopData(type, timestamp);
    }

    @Override
    public void recordTime(ApmDataEnum type, long timestamp) {
        // recordTime counts as a start for isRunning, just like startData.
        running.add(type);
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.recordTime(type, timestamp);
    }

    @Override
    public void recordWithFanxingInfo(ApmDataEnum type, long timestamp) {
        running.add(type);
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        if (
                (null!=type.name())&&
                type.name().contains("")
                ) {
            // A positive id is sent in decimal. Anything else is sent as "0", so this key is
            // always added on this path.
            long fanxingId = GlobalUserManager.getFanxingId();
            if (fanxingId > 0L){
                delegate.addKeyValue(type, "", ""+fanxingId);
            } else {
                delegate.addKeyValue(type, "", "0");
            }
            // The vip value is added only when user info exists. The key values are all added
            // before the record call below is forwarded.
            if (null != GlobalUserManager.getCurrentUserInfo()) {
                delegate.addKeyValue(type, "", "" + GlobalUserManager.getCurrentUserInfo().vip);
            }
        }
        delegate.recordWithFanxingInfo(type, timestamp);
    }

    @Override
    public void recordRaw(ApmDataEnum type, long timestamp) {
        // Applies the -2 conversion to this value too, but does not touch running.
        timestamp = (-2 == timestamp ? SystemClock.elapsedRealtime() : timestamp);
        delegate.recordRaw(type, timestamp);
    }

    @Override
    public boolean isAllowed(ApmDataEnum type) {
        return delegate.isAllowed(type);
    }

    @Override
    public void addKeyValue(ApmDataEnum type, String name, String value) {
        delegate.addKeyValue(type, name, value);
    }

    @Override
    public void removeExcessByType(ApmDataEnum type) {
        delegate.removeExcessByType(type);
    }

    @Override
    public void removeByType(ApmDataEnum type) {
        // Both removeByType and clearByType close the running mark. removeExcessByType does not.
        running.remove(type);
        delegate.removeByType(type);
    }

    @Override
    public void clearByType(ApmDataEnum type) {
        running.remove(type);
        delegate.clearByType(type);
    }

    @Override
    public void reportBundle(ApmDataEnum type, Bundle params) {
        delegate.reportBundle(type, params);
    }

    @Override
    public void reportFlag(ApmDataEnum type, boolean flag) {
        delegate.reportFlag(type, flag);
    }

    @Override
    public void reportKeyValue(String actionId, String json) {
        delegate.reportKeyValue(actionId, json);
    }

    @Override
    public void setApmFlag(int code, boolean mobile) {
        delegate.setApmFlag(code, mobile);
    }

    @Override
    public void reportDataCollect(DataCollectApmEntity data) {
        delegate.reportDataCollect(data);
    }

    @Override
    public void setInterrupted(ApmDataEnum type, boolean interrupted) {
        delegate.setInterrupted(type, interrupted);
    }

    /** The record's times are sent as its key values, as given (-2 marks a time reset). */
    public void setEndTime(ApmDataEnum type, long time) {
        // Writes through addKeyValue with no -2 conversion. The number is sent as a decimal
        // string, so 1500 becomes "1500", and the fallback recorder drops it.
        delegate.addKeyValue(type, "end_time", String.valueOf(time));
    }

    public void setIntervalTime(ApmDataEnum type, long time) {
        delegate.addKeyValue(type, "interval_time", String.valueOf(time));
    }

    public void setElapsedTime(ApmDataEnum type, long time) {
        delegate.addKeyValue(type, "elapsed_time", String.valueOf(time));
    }

    public void setLocalEndTime(ApmDataEnum type, long time) {
        delegate.addKeyValue(type, "local_end_time", String.valueOf(time));
    }

    public void setNetworkEndTime(ApmDataEnum type, long time) {
        delegate.addKeyValue(type, "network_end_time", String.valueOf(time));
    }

    /**
     * Used in the support process. Each call becomes one CommonServiceUtil2 call, and timed
     * operations share reportApmTimed, told apart only by the last argument: start 1, end 2,
     * update 3, stop 4, recordWithFanxingInfo 5, removeExcess 8, remove 9, flag true 10 or false
     * 11, clear 12, recordTime 13, recordRaw 14, interrupted 15 or 16. Changing a code changes
     * which operation the receiver is told about.
     */
    static class ServiceApmReporter implements ApmRecord {


        @Override
        public void startData(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 1);
        }

        @Override
        public void endData(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 2);
        }

        @Override
        public void updateTimes(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 3);
        }

        @Override
        public void stopData(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 4);
        }

        @Override
        public void recordTime(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 13);
        }

        @Override
        public void recordWithFanxingInfo(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 5);
        }

        @Override
        public void recordRaw(ApmDataEnum type, long timestamp) {
            CommonServiceUtil2.reportApmTimed(type, timestamp, 14);
        }

        @Override
        public boolean isAllowed(ApmDataEnum type) {
            // Whether a type is allowed is whatever the service call returns.
            return CommonServiceUtil2.reportApmEnum(type);
        }

        @Override
        public void addKeyValue(ApmDataEnum type, String name, String value) {
            CommonServiceUtil2.reportApmText(type, name, value);
        }

        @Override
        public void removeExcessByType(ApmDataEnum type) {
            // Removal and clearing have no time, so 0 fills the timestamp slot. Only the operation
            // code carries meaning.
            CommonServiceUtil2.reportApmTimed(type, 0L, 8);
        }

        @Override
        public void removeByType(ApmDataEnum type) {
            CommonServiceUtil2.reportApmTimed(type, 0L, 9);
        }

        @Override
        public void reportBundle(ApmDataEnum type, Bundle params) {
            CommonServiceUtil2.reportApmBundle(type, params);
        }

        @Override
        public void reportFlag(ApmDataEnum type, boolean flag) {
            // The flag is carried entirely by the operation code, with -1 in the timestamp slot.
            CommonServiceUtil2.reportApmTimed(type, -1L, (flag) ? 10 : 11);
        }

        @Override
        public void reportKeyValue(String actionId, String json) {
            CommonServiceUtil2.reportApmKeyValue(actionId, json);
        }

        @Override
        public void setApmFlag(int code, boolean mobile) {
            CommonServiceUtil2.setApmFlag(code, mobile);
        }

        @Override
        public void clearByType(ApmDataEnum type) {
            CommonServiceUtil2.reportApmTimed(type, 0L, 12);
        }

        @Override
        public void reportDataCollect(DataCollectApmEntity data) {
            CommonServiceUtil2.reportDataCollect(data);
        }

        @Override
        public void setInterrupted(ApmDataEnum type, boolean interrupted) {
            CommonServiceUtil2.reportApmTimed(type, 0L, interrupted ? 15 : 16);
        }
    }

}

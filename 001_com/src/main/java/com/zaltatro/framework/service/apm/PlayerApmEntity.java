/*
 * Tracks timing for one play for performance reporting: how long it actually played net of pauses,
 * stalls and waits, start marks for four numbered steps, and one action's start and done times.
 * Callers pass timestamps to onStart, onPause and onResume and to the mark*Start/mark*End pairs.
 * getPlayDuration compares these with SystemClock.elapsedRealtime, so every timestamp must come
 * from that clock. Play timing begins only after startTiming; until then startTime stays unset and
 * getPlayDuration returns 0. For every time field, -1 means "not set", and reset returns them all
 * to it.
 */
package com.zaltatro.framework.service.apm;

import android.os.SystemClock;

import androidx.annotation.IntRange;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

public class PlayerApmEntity {

    /**
     * Null after the no-arg constructor until setWrapper is called; the hash, fee type and
     * sap-flag getters then return their defaults.
     */
    private KGMusicWrapper wrapper = null;
    private long startTime = -1;
    private long pauseStartTime = -1;
    private long stallStartTime = -1;
    /**
     * pausedTotal, stallTotal and waitTotal sum closed intervals only; getPlayDuration adds a
     * pause that is still open on the fly, but not an open stall or wait.
     */
    private long pausedTotal = 0;
    private long stallTotal = 0;
    private long waitStartTime = -1;
    private long waitTotal = 0;
    /**
     * Starts at 1 and changes only through setSequence; reset leaves it as it is.
     */
    private long sequence = 1;
    private String logPrefix = null;
    private boolean valid = true;
    private String reason = "";
    private boolean finished = false;
    /**
     * Set by startTiming and cleared by reset. While it is false, onStart ignores its time and
     * onResume only drops a pending pause.
     */
    private boolean timing = false; //是否计时
    private boolean active = false;

    /**
     * Start marks for steps 0 to 3. They are filled with -1 in both constructors and in reset,
     * because a new long array holds 0s.
     */
    private long[] stepTimes = new long[4];

    private long actionStartTime = -1;
    private long actionDoneTime = -1;
    private String extraInfo;
    /** The wrapper's listen flag when the entity was made; non-zero for a listen-part (trial) play. */
    private int listenFlag;
    private long createTime = -1;
    private long renderTime = -1;
    private String errorCode;
    private String imageVer;

    public PlayerApmEntity() {
        // The hashCode-based prefix tags each log line, so lines from entities alive at the same
        // time can be told apart.
        logPrefix = hashCode() + "_";
        for (int i = 0; i < stepTimes.length; i++) {
            stepTimes[i] = -1;
        }
        // The wrapper is always null in this constructor, so this log prints "null" for it.
        if (DebugLog.enabled || DebugLog.isDebugMode()) {
            DebugLog.log("KGPlayerApmEntity", " new KGPlayerApmEntity " + logPrefix + " wrapper:" + (wrapper != null ? wrapper.getLogInfo() : "null"));
        }

    }

    public PlayerApmEntity(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
        for (int i = 0; i < stepTimes.length; i++) {
            stepTimes[i] = -1;
        }
        logPrefix = hashCode() + "_";
        if (DebugLog.enabled || DebugLog.isDebugMode()) {
            DebugLog.log("KGPlayerApmEntity", " new KGPlayerApmEntity " + logPrefix + " wrapper:" + (wrapper != null ? wrapper.getLogInfo() : "null"));
        }

    }

    /**
     * Example: startTime 1000, one closed pause from 3000 to 4000 (pausedTotal 1000), stallTotal
     * 500, waitTotal 0 and now 10000 give 10000 - 1000 - 1000 - 500 = 7500. A pause still open at
     * now counts up to now.
     */
    public long getPlayDuration() {
        long now = SystemClock.elapsedRealtime();
        long paused = pausedTotal;
        if (pauseStartTime != -1) {
            paused += now - pauseStartTime;
        }
        if (startTime == -1) {
            return 0;
        }
        return now - startTime - paused - stallTotal - waitTotal;
    }

    public KGMusicWrapper getWrapper() {
        return wrapper;
    }

    public void setWrapper(KGMusicWrapper wrapper) {
        this.wrapper = wrapper;
    }

    /**
     * Only the first pause of a run is kept; further calls before onResume don't move its start,
     * so the pause is counted once.
     */
    public void onPause(long now) {
        if (pauseStartTime == -1) {
            pauseStartTime = now;
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean a) {
        active = a;
    }

    /**
     * Restarts the clock. A pause still open is discarded rather than added to pausedTotal, while
     * the totals gathered so far stay.
     */
    public void onStart(long now) {
        if (timing) {
            startTime = now;
            pauseStartTime = -1;
        }
    }

    /**
     * With timing on, the first resume starts the clock and later resumes add the open pause to
     * pausedTotal. With timing off, the open pause is just dropped, so a pause begun before
     * startTiming never counts.
     */
    public void onResume(long now) {
        if (timing) {
            if (startTime == -1) {
                startTime = now;
                pauseStartTime = -1;
            } else {
                if (pauseStartTime != -1) {
                    pausedTotal += now - pauseStartTime;
                }
                pauseStartTime = -1;
            }
        } else {
            pauseStartTime = -1;

        }
    }

    /**
     * A second start before an end overwrites the first, so only the later part of the stall is
     * counted.
     */
    public void markStallStart(long now) {
        stallStartTime = now;
    }

    /**
     * An end with no matching start adds nothing.
     */
    public void markStallEnd(long now) {
        if (stallStartTime != -1) {
            stallTotal += now - stallStartTime;
        }
        stallStartTime = -1;
    }

    public void markWaitStart(long now) {
        waitStartTime = now;

    }

    public void markWaitEnd(long now) {
        if (waitStartTime != -1) {
            waitTotal += now - waitStartTime;
        }
        waitStartTime = -1;
    }

    public String getSequenceText() {
        return String.valueOf(sequence);
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * reset does not restore valid; once invalidated, the entity stays invalid.
     */
    public void invalidate(String reason) {
        this.valid = false;
        this.reason = reason;
    }

    public boolean isFinished() {
        return finished;
    }

    public void markFinished() {
        finished = true;
    }

    public void startTiming() {
        timing = true;
    }

    /**
     * Only the first call since construction or reset sets actionStartTime. It also marks step 2
     * with the same time, which setStepStartTime likewise accepts only once.
     */
    public void setReloadStartTime(long time) {
        if (actionStartTime == -1) {
            actionStartTime = time;
            setStepStartTime(2, time);
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionStartTime RELOADSOURCE set:" + time);
            }
        } else {

            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionStartTime RELOADSOURCE already set:" + actionStartTime + ",ignore set:" + time);
            }
        }
    }

    /**
     * Returns -1 if setReloadStartTime has not run; the check on the done time only logs.
     */
    public long getActionStartTime() {
        if (actionDoneTime <= 0) { //说明有漏测的点
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "getActionStartTime invalid mActionDoneTime:" + actionDoneTime);
            }
        }
        return actionStartTime;
    }

    /**
     * steps must be 0 to 3; any other value is logged and dropped. Steps 0 to 2 keep their first
     * time, while step 3 takes every new one. Example: setting step 1 to 500 and then 700 leaves
     * 500; doing the same for step 3 leaves 700.
     */
    public void setStepStartTime(@IntRange(from = 0) int steps, @IntRange(from = 0) long time) {
        if (steps < 0 || steps >= stepTimes.length) {
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionStartTime error step:" + steps + ", array length:" + stepTimes.length);
            }
        } else {
            // 第 3 步允许重复覆盖
            if (stepTimes[steps] == -1 || steps == 3) {
                stepTimes[steps] = time;
                if (DebugLog.enabled || DebugLog.isDebugMode()) {
                    DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionStartTime set:" + stepTimes[steps] + ",form step:" + steps);
                }
            } else {
                if (DebugLog.enabled || DebugLog.isDebugMode()) {
                    DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionStartTime igonre already set:" + stepTimes[steps] + ",step:" + steps);
                }
            }
        }
    }

    /**
     * Returns -1 for an out-of-range step or one never set; a stored value of 0 or less is only
     * logged.
     */
    public long getStepStartTime(@IntRange(from = 0) int steps) {
        long startTime = -1;
        if (steps < 0 || steps >= stepTimes.length) {
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "getActionStartTime error step:" + steps + ", array length:" + stepTimes.length);
            }
        } else {
            startTime = stepTimes[steps];
            if (startTime <= 0) { //说明有漏测的点
                if (DebugLog.enabled || DebugLog.isDebugMode()) {
                    DebugLog.log("KGPlayerApmEntity", logPrefix + "getActionStartTime invalid mActionDoneTime:" + stepTimes[steps] + ",step:" + steps);
                }
            }
        }
        return startTime;
    }

    /**
     * If no done time was set (0 or less), the current elapsedRealtime is returned instead, so any
     * cost computed from it runs up to the moment of the call.
     */
    public long getActionDoneTime() {
        long time = actionDoneTime;
        if (time <= 0) { //说明有漏测的点
            time = SystemClock.elapsedRealtime();
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.logWarn("KGPlayerApmEntity", logPrefix + "getActionDoneTime not set time:" + actionDoneTime + " user current time: " + time+",mActionStartTime"+actionStartTime+", cost:"+(time-getActionStartTime()));
            }
        }
        return time;
    }

    /**
     * Only the first call after construction or reset takes effect; later calls log a warning and
     * keep the old time.
     */
    public void setActionDoneTime(long time) {
        if (actionDoneTime == -1) {
            actionDoneTime = time;
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.log("KGPlayerApmEntity", logPrefix + "setActionDoneTime time:" + time + ", cost:"+(time-getActionStartTime()));
            }
        } else {
            if (DebugLog.enabled || DebugLog.isDebugMode()) {
                DebugLog.logWarn("KGPlayerApmEntity", logPrefix + "setActionDoneTime already set time:" + actionDoneTime + " ignore time: " + time);
            }

        }
    }

    public void setListenFlag(int listenFlag) {
        this.listenFlag = listenFlag;
    }

    /** The play streams from the network ("sap" 1, as the net-play reports send it); a local song is 2. */
    public boolean isSapFlag() {
        return wrapper != null && !wrapper.isLocalMusic();
    }

    public boolean isAudition() {
        return listenFlag != 0;
    }

    /** The played song's hash, empty without a wrapper. */
    public String getHash() {
        return wrapper != null ? wrapper.getHash() : "";
    }

    /** The played song's fee type, as the wrapper carries it; 0 without a wrapper. */
    public long getFeeType() {
        return wrapper != null ? wrapper.getFeeType() : 0L;
    }

    public void setCreateTime(long time) {
        this.createTime = time;
    }

    public void setRenderTime(long time) {
        this.renderTime = time;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /** The play's result as the report sends it ("state_2"): the result code onError set, "" before one. */
    public String getState() {
        return errorCode == null ? "" : errorCode;
    }

    public void setImageVer(String imageVer) {
        this.imageVer = imageVer;
    }

    /**
     * Clears the timings once they are reported, so a later report of the same entity starts from
     * nothing. The wrapper and the finished mark stay.
     */
    public void reset() {
        // valid, sequence, listenFlag, errorCode, imageVer, extraInfo and active also keep their
        // values.
        startTime = -1;
        pauseStartTime = -1;
        stallStartTime = -1;
        waitStartTime = -1;
        pausedTotal = 0;
        stallTotal = 0;
        waitTotal = 0;
        timing = false;
        for (int i = 0; i < stepTimes.length; i++) {
            stepTimes[i] = -1;
        }
        actionStartTime = -1;
        actionDoneTime = -1;
        createTime = -1;
        renderTime = -1;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

}

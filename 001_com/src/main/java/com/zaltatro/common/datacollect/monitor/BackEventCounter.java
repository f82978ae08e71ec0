package com.zaltatro.common.datacollect.monitor;

import com.zaltatro.common.utils.DebugLog;

/**
 * Counts what one send pass of the collected data does: entries loaded unsent, entries added to
 * the database, entries sent for the first time, sends started, succeeded and failed. The totals
 * are logged and reset when a pass completes.
 */
public class BackEventCounter {
    private static final String TAG = "tracetag";
    private static final BackEventCounter instance = new BackEventCounter();
    private int unsentNum;
    private int addDbNum;
    private int noRepeatNum;
    private int beginSentNum;
    private int successNum;
    private int failNum;

    private BackEventCounter() {
    }

    public static BackEventCounter getInstance() {
        return instance;
    }

    public synchronized void recordUnsentCount(int count) {
        unsentNum += count;
    }

    public synchronized void addNumWhenAddDbBy(int count) {
        addDbNum += count;
    }

    public synchronized void addNoRepleatDataBy(int count) {
        noRepeatNum += count;
    }

    public synchronized void addNumWhenBeginSent(int count) {
        beginSentNum += count;
    }

    public synchronized void addSuccessNum(int count) {
        successNum += count;
    }

    public synchronized void addFailNum(int count) {
        failNum += count;
    }

    public synchronized void onDataSent() {
        DebugLog.log(TAG, "unsent:" + unsentNum + " addDb:" + addDbNum + " noRepeat:" + noRepeatNum
                + " beginSent:" + beginSentNum + " success:" + successNum + " fail:" + failNum);
        unsentNum = 0;
        addDbNum = 0;
        noRepeatNum = 0;
        beginSentNum = 0;
        successNum = 0;
        failNum = 0;
    }
}

package com.zaltatro.crash;

import android.content.ContentValues;

/**
 * One crash as the crash log table keeps it until it is sent: the report, whether it was sent,
 * and whether it waits for the background process to flush it.
 */
public class CrashRecord extends DataTransfer {
    /** Set in _status_send once the report reached the server. */
    static final int STATUS_SENT = 0x20;
    /** Set in _status_send while the record waits for CrashReporter.flushPending. */
    static final int STATUS_PENDING = 0x01;

    long id = -1;
    final CrashBean crashBean;
    boolean sent;
    boolean pending;

    public CrashRecord(CrashBean crashBean, boolean sent, boolean pending) {
        this.crashBean = crashBean;
        this.sent = sent;
        this.pending = pending;
    }

    /** A record read back from a row of the crash log table. */
    CrashRecord(ContentValues values) {
        this(new CrashBean(0), false, false);
        bindContainer(values, true);
    }

    ContentValues toValues() {
        ContentValues values = new ContentValues();
        bindContainer(values, false);
        return values;
    }

    @Override
    void bindContainer(Object container, boolean isRead) {
        CrashBean bean = crashBean;
        bean.happenType = transferValue(container, "_crash_type", bean.happenType, isRead);
        bean.crashTime = transferValue(container, "_crash_time", bean.crashTime, isRead);
        String log = transferValue(container, "_exception_info", bean.crashLog.toString(), isRead);
        bean.crashKey = transferValue(container, "_class_name", firstNonNull(bean.crashKey, ""), isRead);
        bean.tag = transferValue(container, "_value1", firstNonNull(bean.tag, ""), isRead);
        String notes = transferValue(container, "_value2", bean.notes.toString(), isRead);
        bean.processName = transferValue(container, "_value3", firstNonNull(bean.processName, ""), isRead);
        bean.attachmentPath = transferValue(container, "_ndk_name", firstNonNull(bean.attachmentPath, ""), isRead);
        int status = (sent ? STATUS_SENT : 0) | (pending ? STATUS_PENDING : 0);
        status = transferValue(container, "_status_send", status, isRead);
        if (isRead) {
            id = transferValue(container, "_id", id, true);
            bean.crashLog.setLength(0);
            bean.crashLog.append(log);
            bean.notes.setLength(0);
            bean.notes.append(notes);
            sent = (status & STATUS_SENT) != 0;
            pending = (status & STATUS_PENDING) != 0;
        }
    }
}

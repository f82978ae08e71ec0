package com.zaltatro.crash;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.crash.adapter.AdapterMgrFactory;
import com.zaltatro.crash.adapter.collector.DeviceInfoAdapter;
import com.zaltatro.crash.adapter.collector.ProcessNameAdapter;
import com.zaltatro.crash.adapter.collector.StackTraceAdapter;
import com.zaltatro.crash.network.CrashFileResponse;
import com.zaltatro.crash.network.CrashFileUpload;
import com.zaltatro.crash.network.CrashFileUploadResult;
import com.zaltatro.crash.network.CrashHttpClient;
import com.zaltatro.crash.network.CrashStatisticsRequest;
import com.zaltatro.crash.zip.CrashLogger;
import com.zaltatro.framework.database.contract.ProviderContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends crash records: into the crash log table through the provider, or straight to the crash
 * server; flushPending later sends what the table holds.
 */
public class CrashReporter {
    private static volatile CrashReporter instance;
    private final Context context;

    private CrashReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CrashReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * With viaProvider the record is only stored in the crash log table, to be sent later;
     * otherwise it goes to the server now. True when that step succeeded.
     */
    public boolean send(CrashRecord record, boolean viaProvider) {
        if (!viaProvider) {
            return send(record);
        }
        try {
            Uri uri = context.getContentResolver().insert(ProviderContract.CrashLog.tableUri, record.toValues());
            if (uri != null) {
                record.id = ContentUris.parseId(uri);
                return true;
            }
        } catch (Exception e) {
            CrashLogger.error("vz-CrashReporter", e);
        }
        return false;
    }

    /** Posts the record's statistics, then its attachment, to the crash server. */
    public boolean send(CrashRecord record) {
        CrashBean bean = record.crashBean;
        try {
            new CrashHttpClient(context).request(new CrashStatisticsRequest(context, bean),
                    new AbsResponseCallback<Object>() {
                        @Override
                        public void getResponseData(Object dataHolder) {
                        }
                    });
            if (!TextUtils.isEmpty(bean.attachmentPath) && new File(bean.attachmentPath).exists()) {
                CrashFileResponse response = new CrashFileResponse();
                new CrashHttpClient(context).request(new CrashFileUpload(new File(bean.attachmentPath)), response);
                CrashFileUploadResult result = new CrashFileUploadResult();
                response.getResponseData(result);
                if (!result.isSuccess()) {
                    CrashLogger.error("vz-CrashReporter", "attachment upload failed " + result.error);
                    return false;
                }
                new File(bean.attachmentPath).delete();
            }
            record.sent = true;
            record.pending = false;
            return true;
        } catch (Exception e) {
            CrashLogger.error("vz-CrashReporter", e);
            return false;
        }
    }

    /**
     * Stores the report and has the crash service send it when withNewProcess, otherwise sends it
     * from this thread.
     */
    public void sendBean(CrashBean crashBean, boolean withNewProcess, boolean pending) {
        CrashRecord record = new CrashRecord(crashBean, false, pending);
        if (withNewProcess && send(record, true)) {
            CrashHandler.checkAndSendCrash(context, false);
        } else {
            send(record);
        }
    }

    public void reportWithNote(Throwable throwable, String notes) {
        CrashHandler.getInstance(context).reportException(throwable, notes, false);
    }

    /** A report of the given type with the throwable's stack, when there is one. */
    public void report(Throwable throwable, String notes, String tag, int happenType, boolean withNewProcess) {
        AdapterMgrFactory.ThreadAdapterMgr mgr = AdapterMgrFactory.newThreadMgr();
        if (throwable != null) {
            mgr.register(StackTraceAdapter.class);
        }
        mgr.register(DeviceInfoAdapter.class);
        mgr.register(ProcessNameAdapter.class);
        CrashBean crashBean = new CrashBean(happenType);
        mgr.dispatchThread(crashBean, Thread.currentThread(), throwable, context);
        if (!TextUtils.isEmpty(notes)) {
            crashBean.notes.append(notes);
        }
        if (!TextUtils.isEmpty(tag) && TextUtils.isEmpty(crashBean.tag)) {
            crashBean.tag = tag;
        }
        sendBean(crashBean, withNewProcess, false);
    }

    /** Sends the records that wait for this process, and deletes each one that went through. */
    public void flushPending() {
        sendStored(CrashChecker.selection(false, true));
    }

    /** Sends each unsent record that the where clause selects; a sent one leaves the table. */
    void sendStored(String selection) {
        List<CrashRecord> records = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProviderContract.CrashLog.tableUri,
                    null, selection, null, null);
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                records.add(new CrashRecord(values));
            }
        } catch (Exception e) {
            CrashLogger.error("vz-CrashReporter", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (CrashRecord record : records) {
            if (send(record)) {
                context.getContentResolver().delete(
                        ContentUris.withAppendedId(ProviderContract.CrashLog.tableUri, record.id), null, null);
            }
        }
    }
}

/*
 * Sends one APM event for a music cloud upload from an UploadRecord. report first rewrites the
 * record's paraTime from its download task and wait time, then writes the record's fields as
 * key/value pairs between startData and endData. Records whose state is not 1 also get error
 * fields. For those, the error code is mapped to a category string, or for code 0 the retry count
 * is mapped instead.
 */
package com.zaltatro.android.musiccloud.stats;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.framework.database.DownloadTaskDao;

public class ApmReporter {

    /**
     * The common APM reporter from its getInstance, used for every call.
     */
    private com.zaltatro.common.apm.ApmReporter reporter;

    private ApmReporter() {
        reporter = com.zaltatro.common.apm.ApmReporter.getInstance();
    }

    /**
     * Builds a new wrapper on each call.
     */
    public static ApmReporter getInstance() {
        return new ApmReporter();
    }

    /**
     * 上报至APM
     *
     */
    public void report(UploadRecord record) {
        ApmDataEnum TYPE = ApmDataEnum.APM_HIFI_MUSIC_CLOUD_UPLOAD;
        // Must run before paraTime is read below, since it overwrites any paraTime already on the
        // record.
        resolveResultType(record);

        long size = record.getSize();
        int fastTime = record.getFastTime();
        int paraTime = record.getParaTime();
        int stateCode = record.getStateCode();
        long loadTime = record.getLoadTime();

        reporter.startData(TYPE, 0L);
        reporter.addKeyValue(TYPE, "hash", record.getHash());
        reporter.addKeyValue(TYPE, "ss", String.valueOf(size));
        reporter.addKeyValue(TYPE, "format", record.getFormat());

        reporter.addKeyValue(TYPE, "fast", String.valueOf(fastTime));

        reporter.addKeyValue(TYPE, "para", String.valueOf(paraTime));

        reporter.addKeyValue(TYPE, "state_1", String.valueOf(stateCode));

        reporter.addKeyValue(TYPE, "loadtime", String.valueOf(loadTime));

        addTimingFields(TYPE, record);
        addErrorFields(TYPE, record);

        reporter.endData(TYPE, 0L);
    }

    private void addTimingFields(ApmDataEnum TYPE, TaskTiming record) {
        reporter.addKeyValue(TYPE, "state", String.valueOf(record.getState()));
        reporter.addKeyValue(TYPE, "datetime", String.valueOf(record.getDuration()));
    }

    private void addErrorFields(ApmDataEnum TYPE, UploadRecord record) {
        // A state of 1 adds no error fields.
        if (record.getState() == 1) {
            return;
        }
        String te;
        String fs;
        int errorCode = record.getErrorCode();
        // Codes 1, 9 and 10 map to "E4"; 2 to 5 and the four listed 30xxx codes map to "E5";
        // others map to "E2", each with the code as fs. Code 0 takes both values from the retry
        // count. Example: 30266 gives te "E5", fs "30266".
        switch (errorCode) {
            case 0:
                ErrorDetail errorDetail = buildErrorDetail(record);
                te = errorDetail.category;
                fs = errorDetail.detail;
                break;
            case 1:
            case 9:
            case 10:
                te = "E4";
                fs = String.valueOf(errorCode);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                te = "E5";
                fs = String.valueOf(errorCode);
                break;
            default:
                switch (errorCode) {
                    case 30259:
                    case 30266:
                    case 30267:
                    case 30215:
                        te = "E5";
                        break;
                    default:
                        te = "E2";
                        break;
                }
                fs = String.valueOf(errorCode);
                break;
        }
        reporter.addKeyValue(TYPE, "interfaceurl", record.getTag());
        reporter.addKeyValue(TYPE, "te", te);
        reporter.addKeyValue(TYPE, "fs", fs);
        reporter.addKeyValue(TYPE, "position", record.getPosition());
    }

    /**
     * Treats the retry count as a code offset by 1,000,000: the second group of listed values
     * gives "E3", all others "E1", and detail is the count minus 1,000,000 when positive. Example:
     * 1000404 gives "E3" and "404"; 0 gives "E1" and "".
     */
    private ErrorDetail buildErrorDetail(TaskTiming record) {
        int retry = record.getRetryCount();
        String te;
        switch (retry) {
            case 1000005:
            case 1000006:
            case 1000011:
            case 1000001:
                te = "E1";
                break;
            case 1000302:
            case 1000303:
            case 1000304:
            case 1000307:
            case 1000401:
            case 1000403:
            case 1000404:
            case 1000407:
            case 1000502:
            case 1000503:
                te = "E3";
                break;
            default:
                te = "E1";
                break;
        }
        int code = retry - 1000000;
        ErrorDetail detail = new ErrorDetail();
        if (code > 0) {
            detail.detail = code + "";
        } else {
            detail.detail = "";
        }
        detail.category = te;
        return detail;
    }

    /**
     * paraTime becomes 1 for a "change_down" task, otherwise 0 when waitTime > 0 and 2 when not;
     * the task is looked up only when taskId is not -1.
     */
    private void resolveResultType(UploadRecord record) {
        DownloadTask task = null;
        long taskId = record.getTaskId();
        if (taskId != -1) {
            task = DownloadTaskDao.queryTaskByFileId(taskId);
        }
        if (task != null) {
            if ("change_down".equals(task.getTaskType())) {
                record.setParaTime(1);
            } else if (record.getWaitTime() > 0) {
                record.setParaTime(0);
            } else {
                record.setParaTime(2);
            }
        } else {
            if (record.getWaitTime() > 0) {
                record.setParaTime(0);
            } else {
                record.setParaTime(2);
            }
        }
    }


    /**
     * Pairs the te category with its fs detail.
     */
    public class ErrorDetail {
        public String category;
        public String detail;
    }
}

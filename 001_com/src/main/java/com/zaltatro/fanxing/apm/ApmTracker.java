package com.zaltatro.fanxing.apm;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmRecord;

/**
 * One load record of a Kan tab for ApmReporter.report: the tab's state code, whether the load was
 * a user refresh, its error code, whether it succeeded and where the data came from ("1" cache,
 * "3" network). Error codes are built from the type's code.
 */
public class ApmTracker {
    private final ApmDataEnum apmData;
    private String state;
    private boolean refresh;
    private String errorCode;
    private boolean success;
    private String loadType;

    public ApmTracker(ApmDataEnum apmData) {
        this.apmData = apmData;
    }

    public ApmDataEnum getApmData() {
        return apmData;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    /**
     * Puts the values set so far on the record of this tracker's type. The refresh flag and the
     * error code belong to one load: callers set them only when they apply, so they are cleared
     * after writing.
     */
    public void writeTo(ApmRecord record) {
        if (state != null) {
            record.addKeyValue(apmData, "state_1", state);
        }
        if (loadType != null) {
            record.addKeyValue(apmData, "para", loadType);
        }
        if (errorCode != null) {
            record.addKeyValue(apmData, "te", errorCode);
        }
        record.addKeyValue(apmData, "para1", refresh ? "1" : "0");
        record.reportFlag(apmData, success);
        refresh = false;
        errorCode = null;
    }
}

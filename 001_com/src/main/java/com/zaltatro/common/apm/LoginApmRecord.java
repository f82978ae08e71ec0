package com.zaltatro.common.apm;

import com.zaltatro.common.apm.auto.ApmModel;

/**
 * The login's APM record: LoginManager begins the APM key, then hands the outcome here, and
 * report() adds it as business params of that key and finishes it. State is "1" or "0"; a failure
 * carries its type ("te") and code ("fs").
 */
public class LoginApmRecord {

    private final String apmId;
    private boolean success;
    private String totalTime;
    private String stepTimes;
    private String failType;
    private String errorCode;

    public LoginApmRecord(String apmId) {
        this.apmId = apmId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setStepTimes(String stepTimes) {
        this.stepTimes = stepTimes;
    }

    public void setFailType(String failType) {
        this.failType = failType;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void report() {
        ApmModel model = ApmModel.create();
        model.addBusinessParam(apmId, "state", success ? "1" : "0");
        model.addBusinessParam(apmId, "loadtime", totalTime);
        model.addBusinessParam(apmId, "para", stepTimes);
        if (!success) {
            model.addBusinessParam(apmId, "te", failType);
            model.addBusinessParam(apmId, "fs", errorCode);
        }
        model.finish(apmId);
    }
}

package com.zaltatro.android.download.apm;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmModel;

/**
 * One APM record of a download step (task ids such as "42120", "42122", "42130"): the values set
 * go into the task's record, and report closes it.
 */
public class DownloadRequest {

    private final String taskId;
    private boolean success;
    private String errorCode;
    private String errorDetail;
    private int errorType = -1;
    private int stage = -1;
    private int dialogShown = -1;
    private int source = -1;
    private int songCount = -1;
    private int feeState = -1;

    public DownloadRequest(String taskId) {
        this.taskId = taskId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = String.valueOf(errorCode);
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setDialogShown(int dialogShown) {
        this.dialogShown = dialogShown;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public void setFeeState(int feeState) {
        this.feeState = feeState;
    }

    /** Writes the set values into the task's record and finishes it; values not set are left out. */
    public void report() {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        ApmModel model = ApmModel.create();
        model.addBusinessParam(taskId, "state", success ? "1" : "0");
        if (!TextUtils.isEmpty(errorCode)) {
            model.addBusinessParam(taskId, "te", errorCode);
        }
        if (!TextUtils.isEmpty(errorDetail)) {
            model.addBusinessParam(taskId, "fs", errorDetail);
        }
        put(model, "error_type", errorType);
        put(model, "stage", stage);
        put(model, "dialog_shown", dialogShown);
        put(model, "source", source);
        put(model, "song_count", songCount);
        put(model, "fee_state", feeState);
        model.finish(taskId);
    }

    private void put(ApmModel model, String key, int value) {
        if (value >= 0) {
            model.addBusinessParam(taskId, key, String.valueOf(value));
        }
    }
}

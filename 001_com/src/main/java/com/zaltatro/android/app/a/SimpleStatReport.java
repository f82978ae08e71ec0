/*
 * Collects a success flag, a failure detail and an interface URL for one report key, and sends
 * them as business parameters through ApmModel. The entry is then closed with finish.
 */
package com.zaltatro.android.app.a;

import android.text.TextUtils;

import com.zaltatro.common.apm.auto.ApmModel;

public class SimpleStatReport {
    /**
     * 上报Key
     */
    private String reportKey;
    /**
     * 成功标志
     */
    private boolean success = true;
    /**
     * 失败异常的具体信息
     */
    private String fsCode;

    /**
     * 接口url
     */
    private String interfaceUrl;

    public SimpleStatReport(String reportKey) {
        this.reportKey = reportKey;
    }

    /**
     * An empty key sends nothing. State is sent as "1" or "0"; fs and interfaceurl are added only
     * on failure, and only when they are non-empty. finish(reportKey) is always the last call.
     */
    public void report() {
        if (TextUtils.isEmpty(reportKey)) {
            return;
        }
        ApmModel.create().addBusinessParam(reportKey, "state", isSuccess() ? "1" : "0");

        if (!isSuccess()) {
            if (!TextUtils.isEmpty(getFsCode())) {
                ApmModel.create().addBusinessParam(reportKey, "fs", getFsCode());
            }

            if (!TextUtils.isEmpty(getInterfaceUrl())) {
                ApmModel.create().addBusinessParam(reportKey, "interfaceurl", getInterfaceUrl());
            }
        }
        ApmModel.create().finish(reportKey);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFsCode() {
        return fsCode;
    }

    public void setFsCode(String fsCode) {
        this.fsCode = fsCode;
    }

    public String getInterfaceUrl() {
        return interfaceUrl;
    }

    public void setInterfaceUrl(String interfaceUrl) {
        this.interfaceUrl = interfaceUrl;
    }
}

/*
 * Builds a report under one key from optional codes, a position, hash, format, network failure
 * detail and extra transaction parameters. report() sends each field that counts as set to
 * ApmModel as a business parameter, then finishes the key. Unset fields use sentinels: -1 for
 * ints, "-1" for position, and null for strings.
 */
package com.zaltatro.android.app.a;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.HashMap;

public class FullStatReport {
    /**
     * 上报的Key
     */
    private String reportKey;
    /**
     * 网络请求
     */
    private NetTaskInfo netInfo;
    /**
     * -1 means not set. hasSfCode counts any value >= 0 as set, so a negative code is never sent.
     */
    private int sfCode = -1;
    /**
     * 业务标志码
     */
    private int state1Code = -1;

    /**
     * 附加的参数
     */
    private HashMap<String, String> transactionMap;
    /**
     * 成功标志
     */
    private boolean success = true;
    /**
     * 上报的 position
     */
    private String position = "-1";
    /**
     * state2Code and sapCode count as set for any value other than -1, unlike sf and state_1. For
     * example, -5 is sent as state_2 but would not be sent as sf.
     */
    private int state2Code = -1;
    private int sapCode = -1;
    private String hash = null;
    private String format = null;

    public FullStatReport(String reportKey) {
        this.reportKey = reportKey;
    }

    public String getReportKey() {
        return reportKey;
    }

    public int getSfCode() {
        return sfCode;
    }

    public NetTaskInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetTaskInfo netInfo) {
        this.netInfo = netInfo;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean hasPosition(){
        return !"-1".equals(position);
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getState1Code() {
        return state1Code;
    }

    public boolean hasSfCode() {
        return sfCode >= 0;
    }

    public boolean hasState1Code() {
        return state1Code >= 0;
    }

    public boolean hasTransactionMap() {
        return transactionMap != null && transactionMap.size() > 0;
    }

    public HashMap<String, String> getTransactionMap() {
        return transactionMap;
    }

    /**
     * An empty key sends nothing. Parameters go out in a fixed order and finish(reportKey) comes
     * last. On a failure with network info, position is added a second time, as String.valueOf of
     * the field, so the default gives "-1" even when hasPosition was false.
     */
    public void report() {
        if (TextUtils.isEmpty(getReportKey())) {
            return;
        }
        ApmModel.create().addBusinessParam(reportKey, "state", isSuccess() ? "1" : "0");
        if (hasSfCode()) {
            ApmModel.create().addBusinessParam(reportKey, "sf", String.valueOf(getSfCode()));
        }
        if (hasState1Code()) {
            ApmModel.create().addBusinessParam(reportKey, "state_1", String.valueOf(getState1Code()));
        }
        if (hasPosition()) {
            ApmModel.create().addBusinessParam(reportKey, "position", position);
        }
        if (hasState2Code()){
            ApmModel.create().addBusinessParam(reportKey, "state_2", state2Code+"");
        }
        if (hasSapCode()){
            ApmModel.create().addBusinessParam(reportKey, "sap", sapCode+"");
        }
        if (hasHash()){
            ApmModel.create().addBusinessParam(reportKey, "hash", this.hash);
        }
        if (hasFormat()){
            ApmModel.create().addBusinessParam(reportKey, "format", this.format);
        }
        // The te code and fs detail come from the network info, and only for a failed report.
        if (getNetInfo() != null && !isSuccess()) {
            ApmModel.create().addBusinessParam(reportKey, "te", getNetInfo().getCode());
            ApmModel.create().addBusinessParam(reportKey, "fs", getNetInfo().getDetail());
            ApmModel.create().addBusinessParam(reportKey, "position", String.valueOf(getPosition()));
        }
        if (hasTransactionMap()) {
            HashMap<String, String> map = getTransactionMap();
            // Gson turns the map into a JSON object string, e.g. {"1":"a","2":"b"}, sent as one
            // transaction parameter.
            String json = new Gson().toJson(map);
            ApmModel.create().addBusinessParam(reportKey, "transaction", json);
        }
        ApmModel.create().finish(reportKey);
    }

    private boolean hasState2Code() {
        return state2Code!=-1;
    }

    public void setState2Code(int state2Code){
        this.state2Code = state2Code;
    }

    private boolean hasSapCode() {
        return sapCode!=-1;
    }

    public void setSapCode(int code){
        this.sapCode = code;
    }

    private boolean hasHash() {
        return hash != null;
    }

    public void setHash(String hash){
        this.hash = hash;
    }

    private boolean hasFormat() {
        return format !=null;
    }

    public void setFormat(String format){
        this.format = format;
    }
}

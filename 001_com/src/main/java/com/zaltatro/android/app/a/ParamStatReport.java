/*
 * Collects codes, a position and numbered extra parameters under one report key, and sends them
 * through ApmModel when report() runs. Network info supplies failure details, and it is also the
 * fallback source for the position. Codes below zero, and an empty transaction map, are left out.
 */
package com.zaltatro.android.app.a;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.apm.auto.ApmModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

import java.util.HashMap;

public class ParamStatReport {
    /**
     * 上报的Key
     */
    private String reportKey;
    /**
     * 网络请求
     */
    private NetTaskInfo netInfo;
    /**
     * -1 means not set. hasSfCode treats any value >= 0 as set.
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
     * 上报的position，-1 时取网络请求的重试次数
     */
    private int positionCode = -1;


    public ParamStatReport(String reportKey) {
        this.reportKey = reportKey;
    }

    public String getReportKey() {
        return reportKey;
    }

    public int getSfCode() {
        return sfCode;
    }

    public void setSfCode(int sfCode) {
        this.sfCode = sfCode;
    }

    public NetTaskInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetTaskInfo netInfo) {
        this.netInfo = netInfo;
    }

    public int getPosition() {
        // An explicit position wins. When the position is -1, the retry count from the network
        // info is used, or 0 without network info. For example, unset with 2 retries gives 2, and
        // setPosition(5) gives 5.
        return positionCode == -1 ? netInfo != null ? netInfo.getRetryCount() : 0 : positionCode;
    }

    public void setPosition(int positionCode) {
        this.positionCode = positionCode;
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

    public void setState1Code(int state1Code) {
        this.state1Code = state1Code;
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
     * Stores each argument under its 1-based index as a string key. A later call overwrites from
     * "1" again, so ("a","b") then ("c") leaves {"1":"c","2":"b"}. A null or empty array is a
     * no-op, and the map is created on first use.
     */
    public void putTransactionParams(String... params) {
        if (params == null || params.length <= 0) {
            return;
        }
        if (transactionMap == null) {
            transactionMap = new HashMap<>();
        }
        for (int i = 0; i < params.length; i++) {
            transactionMap.put(String.valueOf(i + 1), params[i]);
        }
    }

    /**
     * 收藏行为映射成整数
     */
    public static String toFavoriteCode(int type, String folder_name) {
        if (type == 0) {
            if (folder_name.equals("我喜欢")) {
                return String.valueOf(0);
            } else if (folder_name.equals("默认收藏")) {
                return String.valueOf(1);
            } else {
                return String.valueOf(2);
            }
        }
        return String.valueOf(3);
    }

    // 按上报KEY上报所有数据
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
        // Network details and position are sent only when the report failed and network info is
        // present.
        if (getNetInfo() != null && !isSuccess()) {
            ApmModel.create().addBusinessParam(reportKey, "te", getNetInfo().getCode());
            ApmModel.create().addBusinessParam(reportKey, "fs", getNetInfo().getDetail());
            ApmModel.create().addBusinessParam(reportKey, "position", String.valueOf(getPosition()));
        }
        if (hasTransactionMap()) {
            HashMap<String, String> map = getTransactionMap();
            String json = new Gson().toJson(map);
            ApmModel.create().addBusinessParam(reportKey, "transaction", json);
        }
        ApmModel.create().finish(reportKey);
    }
}

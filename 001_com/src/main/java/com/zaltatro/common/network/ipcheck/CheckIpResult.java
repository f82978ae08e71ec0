/*
 * Holds the outcome of one IP check (a result code, a flag, a type and two messages), which
 * IpCheckRequest fills from the response and then copies into stored user state.
 */
package com.zaltatro.common.network.ipcheck;

import android.text.TextUtils;

/**
 * IP检测结果
 *
 */
public class CheckIpResult {
    private int resultCode;
    private String flag;
    /**
     * Only whether this is null matters: applyCheckResult ignores a result whose legacy message is
     * null.
     */
    @Deprecated
    private String legacyMessage;
    private String message;
    private int type;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Deprecated
    public String getLegacyMessage() {
        return legacyMessage;
    }

    /**
     * Allowed means the flag is non-empty and not "2"; for example "1" or "0" pass, while null, ""
     * and "2" fail.
     */
    public boolean isAllowed() {
        return !TextUtils.isEmpty(flag) && !"2".equals(flag);
    }

    public void setLegacyMessage(String legacyMessage) {
        this.legacyMessage = legacyMessage;
    }
}

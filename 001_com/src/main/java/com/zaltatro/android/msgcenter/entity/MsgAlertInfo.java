/*
 * Turns a JSON alert into its special id, message type and alert text; the display time is not
 * parsed but stays null until setTimestamp formats one.
 */
package com.zaltatro.android.msgcenter.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.msgcenter.utils.DateCheckUtils;

public class MsgAlertInfo {
    @Expose
    @SerializedName("kg_specialid")
    private long kgSpecialId;
    @Expose
    @SerializedName("msgtype")
    private int msgType;
    @Expose
    @SerializedName("alert")
    private String alert;
    private String formattedTime;

    public static MsgAlertInfo parse(String message) {
        try {
            return new Gson().fromJson(message, MsgAlertInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public long getKgSpecialId() {
        return kgSpecialId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getAlert() {
        return alert;
    }

    public void setTimestamp(long timestamp) {
        formattedTime = DateCheckUtils.formatTime(timestamp, true, true);
    }

    public String getFormattedTime() {
        return formattedTime;
    }
}

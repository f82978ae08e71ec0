/*
 * Gson envelope of a config response, holding a status, an error code, a message and the nested
 * data. Within these files, ConfigFetcher reads only data and does not check status or errcode.
 */
package com.zaltatro.common.config.update;

import com.google.gson.annotations.SerializedName;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
public class ConfigUpdateEntity {

    static {
        SdkInitializer2.init();
    }

    @SerializedName("status")
    public int status;

    @SerializedName("errcode")
    public int errcode;

    @SerializedName("error")
    public String error;

    @SerializedName("data")
    public ConfigUpdateData data;

    @Override
    public String toString() {
        return "KGConfigUpdateEntity{" +
                "status=" + status +
                ", errcode=" + errcode +
                ", error='" + error + '\'' +
                ", data=" + data +
                '}';
    }
}

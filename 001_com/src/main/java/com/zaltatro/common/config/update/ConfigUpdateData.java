/*
 * Gson-mapped payload of one config response: a profile string, the cursor for the next request,
 * and a flag asking for another round. ConfigFetcher reads all three to drive its loop. A field
 * missing from the JSON keeps its default of false, 0 or null.
 */
package com.zaltatro.common.config.update;

import com.google.gson.annotations.SerializedName;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
public class ConfigUpdateData {

    static {
        SdkInitializer2.init();
    }

    @SerializedName("need_next_time")
    public boolean needNextTime;

    @SerializedName("cursor_id")
    public int cursorId;

    @SerializedName("profile")
    public String profile;

    @Override
    public String toString() {
        return "KGConfigUpdateData{" +
                "needNextTime=" + needNextTime +
                ", cursorId=" + cursorId +
                ", profile='" + profile + '\'' +
                '}';
    }
}

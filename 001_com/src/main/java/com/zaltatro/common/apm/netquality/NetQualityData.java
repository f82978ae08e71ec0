package com.zaltatro.common.apm.netquality;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * One network request's quality sample: the host, whether it succeeded, how long it took and,
 * for a failure, the error code and detail. Built by the network layer and sent to the main
 * process inside a NetQualityEntity.
 */
public class NetQualityData implements Parcelable {

    public final String host;
    /** 1 for a successful request, 0 for a failed one. */
    public final int status;
    /** Request time in milliseconds, without the backend time when the server reported it. */
    public final long costTime;
    /** An extra code, 0 when the caller has none. */
    public final int extra;
    public final String reason;
    /** When the request was made, in seconds since the epoch. */
    public final long requestTime;
    public final int errorCode;
    public final String errorDetail;
    public final String process;
    public final int appId;
    public final int versionCode;

    private NetQualityData(String host, int status, long costTime, int extra, String reason,
                           long requestTime, int errorCode, String errorDetail, String process,
                           int appId, int versionCode) {
        this.host = host;
        this.status = status;
        this.costTime = costTime;
        this.extra = extra;
        this.reason = reason;
        this.requestTime = requestTime;
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
        this.process = process;
        this.appId = appId;
        this.versionCode = versionCode;
    }

    /** Returns null when there is no host, since such a sample cannot be attributed. */
    public static NetQualityData create(String host, int status, long costTime, int extra,
                                        String reason, long requestTime, int errorCode,
                                        String errorDetail, String process, int appId,
                                        int versionCode) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return new NetQualityData(host, status, costTime, extra, reason, requestTime, errorCode,
                errorDetail, process, appId, versionCode);
    }

    /** The sample as report fields; null strings become "". */
    public Map<String, String> toParams() {
        Map<String, String> map = new HashMap<>();
        map.put("host", host);
        map.put("state", String.valueOf(status));
        map.put("datetime", String.valueOf(costTime));
        map.put("extra", String.valueOf(extra));
        map.put("reason", reason == null ? "" : reason);
        map.put("reqtime", String.valueOf(requestTime));
        map.put("fs", String.valueOf(errorCode));
        map.put("para", errorDetail == null ? "" : errorDetail);
        map.put("process", process == null ? "" : process);
        map.put("appid", String.valueOf(appId));
        map.put("vc", String.valueOf(versionCode));
        return map;
    }

    protected NetQualityData(Parcel in) {
        host = in.readString();
        status = in.readInt();
        costTime = in.readLong();
        extra = in.readInt();
        reason = in.readString();
        requestTime = in.readLong();
        errorCode = in.readInt();
        errorDetail = in.readString();
        process = in.readString();
        appId = in.readInt();
        versionCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(status);
        dest.writeLong(costTime);
        dest.writeInt(extra);
        dest.writeString(reason);
        dest.writeLong(requestTime);
        dest.writeInt(errorCode);
        dest.writeString(errorDetail);
        dest.writeString(process);
        dest.writeInt(appId);
        dest.writeInt(versionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetQualityData> CREATOR = new Creator<NetQualityData>() {
        @Override
        public NetQualityData createFromParcel(Parcel in) {
            return new NetQualityData(in);
        }

        @Override
        public NetQualityData[] newArray(int size) {
            return new NetQualityData[size];
        }
    };
}

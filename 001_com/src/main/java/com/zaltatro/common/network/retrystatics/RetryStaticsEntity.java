package com.zaltatro.common.network.retrystatics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request's retry record as it goes to the background service and into the retry log: when
 * it started, on which network, its parameters and each failed attempt (see
 * {@link NetRetryStat.Entry}).
 */
public class RetryStaticsEntity implements Parcelable {

    public long startTime;
    public String netType;
    public String requestParams;
    /** The attempts, each as NetRetryStat.Entry writes itself, one after another. */
    public String entries;

    public RetryStaticsEntity() {
    }

    /** The record of stat as it stands now. */
    public static RetryStaticsEntity from(NetRetryStat stat) {
        RetryStaticsEntity entity = new RetryStaticsEntity();
        entity.startTime = stat.startTime;
        entity.netType = stat.netType;
        entity.requestParams = stat.requestParams;
        StringBuilder sb = new StringBuilder();
        if (stat.entries != null) {
            for (NetRetryStat.Entry entry : stat.entries) {
                sb.append(entry);
            }
        }
        entity.entries = sb.toString();
        return entity;
    }

    protected RetryStaticsEntity(Parcel in) {
        startTime = in.readLong();
        netType = in.readString();
        requestParams = in.readString();
        entries = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeString(netType);
        dest.writeString(requestParams);
        dest.writeString(entries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RetryStaticsEntity> CREATOR = new Creator<RetryStaticsEntity>() {
        @Override
        public RetryStaticsEntity createFromParcel(Parcel in) {
            return new RetryStaticsEntity(in);
        }

        @Override
        public RetryStaticsEntity[] newArray(int size) {
            return new RetryStaticsEntity[size];
        }
    };

    /** The log line: start time, network, parameters and attempts, separated by '#'. */
    @Override
    public String toString() {
        return startTime + "#" + netType + "#" + requestParams + "#" + entries;
    }
}

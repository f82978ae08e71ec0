package com.zaltatro.common.app.monitor.blockcanary.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One main-thread block: when it began and ended, its wall and thread time, and the main thread's
 * stack sampled during it (null when the sample did not run in time).
 */
public class BlockInfo implements Parcelable {
    private long timeStart;
    private long timeEnd;
    private long timeCost;
    private long threadTimeCost;
    private String stack;

    public BlockInfo(long timeStart, long timeEnd, long timeCost, long threadTimeCost, String stack) {
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.timeCost = timeCost;
        this.threadTimeCost = threadTimeCost;
        this.stack = stack;
    }

    protected BlockInfo(Parcel in) {
        this.timeStart = in.readLong();
        this.timeEnd = in.readLong();
        this.timeCost = in.readLong();
        this.threadTimeCost = in.readLong();
        this.stack = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timeStart);
        dest.writeLong(this.timeEnd);
        dest.writeLong(this.timeCost);
        dest.writeLong(this.threadTimeCost);
        dest.writeString(this.stack);
    }

    public static final Creator<BlockInfo> CREATOR = new Creator<BlockInfo>() {
        @Override
        public BlockInfo createFromParcel(Parcel source) {
            return new BlockInfo(source);
        }

        @Override
        public BlockInfo[] newArray(int size) {
            return new BlockInfo[size];
        }
    };
}

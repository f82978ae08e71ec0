/*
 * Holds one sample of CPU figures (type, average and peak CPU, load, count, timestamp, foreground
 * flag and ratio) and carries it between processes as a Parcelable. The setters fill it in on the
 * sending side, and the Parcel constructor rebuilds it on the receiving side.
 */
package com.zaltatro.common.app.monitor.base;

import android.os.Parcel;
import android.os.Parcelable;

public class RealInfo implements Parcelable {
    /**
     * No setter assigns load, so it is written as whatever value it holds, which is 0 for an
     * instance built with the public constructor.
     */
    private float load;
    private long timestamp;
    private float maxCpu;
    private float avgCpu;
    private float ratio;
    private int type;
    private int count;
    private boolean foreground;

    public void setType(int type) {
        this.type = type;
    }

    public void setAvgCpu(float avgCpu) {
        this.avgCpu = avgCpu;
    }

    public void setMaxCpu(float maxCpu) {
        this.maxCpu = maxCpu;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public RealInfo(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads the same eight fields in
        // exactly this sequence, so a new field must take the same position in both methods.
        dest.writeInt(this.type);
        dest.writeFloat(this.avgCpu);
        dest.writeFloat(this.maxCpu);
        dest.writeFloat(this.load);
        dest.writeInt(this.count);
        dest.writeLong(this.timestamp);
        // The boolean is sent as a single byte, 1 or 0; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.foreground ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.ratio);
    }

    protected RealInfo(Parcel in) {
        this.type = in.readInt();
        this.avgCpu = in.readFloat();
        this.maxCpu = in.readFloat();
        this.load = in.readFloat();
        this.count = in.readInt();
        this.timestamp = in.readLong();
        this.foreground = in.readByte() != 0;
        this.ratio = in.readFloat();
    }

    /**
     * Parcelable readers use this to rebuild single instances and arrays of this type from a
     * Parcel.
     */
    public static final Creator<RealInfo> CREATOR = new Creator<RealInfo>() {
        @Override
        public RealInfo createFromParcel(Parcel source) {
            return new RealInfo(source);
        }

        @Override
        public RealInfo[] newArray(int size) {
            return new RealInfo[size];
        }
    };
}

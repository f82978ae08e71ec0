package com.zaltatro.common.apm;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One pending avatar full-screen measurement of AvatarFullScreenApm: its start time, load state
 * (1 local, 3 network), APM type, tab and fs code. It crosses processes through getAvatarData.
 */
public class AvatarApmData implements Parcelable {
    public long startTime;
    public int state;
    public ApmDataEnum type;
    public int tab;
    public int fs;

    public AvatarApmData(long startTime, int state, ApmDataEnum type) {
        this.startTime = startTime;
        this.state = state;
        this.type = type;
    }

    protected AvatarApmData(Parcel in) {
        startTime = in.readLong();
        state = in.readInt();
        type = in.readInt() != 0 ? ApmDataEnum.CREATOR.createFromParcel(in) : null;
        tab = in.readInt();
        fs = in.readInt();
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeInt(state);
        if (type != null) {
            dest.writeInt(1);
            type.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(tab);
        dest.writeInt(fs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AvatarApmData{startTime=" + startTime + ", state=" + state + ", type=" + type + ", tab=" + tab + ", fs=" + fs + "}";
    }

    public static final Creator<AvatarApmData> CREATOR = new Creator<AvatarApmData>() {
        @Override
        public AvatarApmData createFromParcel(Parcel in) {
            return new AvatarApmData(in);
        }

        @Override
        public AvatarApmData[] newArray(int size) {
            return new AvatarApmData[size];
        }
    };
}

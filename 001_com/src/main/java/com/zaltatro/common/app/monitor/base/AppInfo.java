package com.zaltatro.common.app.monitor.base;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

/**
 * The monitored process as the monitor process sees it: its pid, the device and the Android
 * version, and the heap limit. A new AppInfo reads them from the calling process.
 */
public class AppInfo implements Parcelable {
    private int pid;
    private String model;
    private int sdkInt;
    private long maxMemory;

    public AppInfo() {
        this.pid = Process.myPid();
        this.model = Build.MODEL;
        this.sdkInt = Build.VERSION.SDK_INT;
        this.maxMemory = Runtime.getRuntime().maxMemory();
    }

    protected AppInfo(Parcel in) {
        this.pid = in.readInt();
        this.model = in.readString();
        this.sdkInt = in.readInt();
        this.maxMemory = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.pid);
        dest.writeString(this.model);
        dest.writeInt(this.sdkInt);
        dest.writeLong(this.maxMemory);
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel source) {
            return new AppInfo(source);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}

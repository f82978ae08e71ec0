/*
 * Holds one component measurement (component name, type code, value, duration, state, timestamp,
 * tag and flag) and makes it a Parcelable. Fields are filled through setters and serialized in a
 * fixed order that the Parcel constructor mirrors.
 */
package com.zaltatro.common.app.monitor.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 页面绑定的组件信息
 * componentName 为组件的类名。
 * */
public class CompInfo implements Parcelable {
    /**
     * Defaults to "deviceInfo" for instances built with the no-arg constructor; a parceled copy
     * takes whatever tag was written, including null.
     */
    private String tag = "deviceInfo";
    private String componentName;

    private int type;

    private int value;

    private int duration;

    private int state;

    public static final Creator<CompInfo> CREATOR = new Creator<CompInfo>() {
        @Override public CompInfo createFromParcel(Parcel in) { return new CompInfo(in); }
        @Override public CompInfo[] newArray(int size) { return new CompInfo[size]; }
    };

    private long timestamp;

    private int flag;

    public CompInfo() {

    }

    /**
     * Must read in exactly the order writeToParcel writes (name, type, value, duration, state,
     * timestamp, tag, flag), not declaration order; reordering either side shifts every later
     * field.
     */
    protected CompInfo(Parcel in) {
        componentName = in.readString();
        type = in.readInt();
        value = in.readInt();
        duration = in.readInt();
        state = in.readInt();
        timestamp = in.readLong();

        tag = in.readString();

        flag = in.readInt();

    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(componentName);
        dest.writeInt(type);
        dest.writeInt(value);
        dest.writeInt(duration);
        dest.writeInt(state);
        dest.writeLong(timestamp);

        dest.writeString(tag);

        dest.writeInt(flag);
    }
}

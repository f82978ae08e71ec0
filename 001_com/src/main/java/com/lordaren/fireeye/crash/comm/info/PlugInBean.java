package com.lordaren.fireeye.crash.comm.info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in or native library loaded when a crash happened: its id, uuid and version, as the
 * crash's upload names it (ExceptionUpload.plugins).
 */
public class PlugInBean implements Parcelable {
    public final String plugInId;
    public final String plugInVersion;
    public final String plugInUuid;

    public PlugInBean(String plugInId, String plugInVersion, String plugInUuid) {
        this.plugInId = plugInId;
        this.plugInVersion = plugInVersion;
        this.plugInUuid = plugInUuid;
    }

    public PlugInBean(Parcel in) {
        this.plugInId = in.readString();
        this.plugInVersion = in.readString();
        this.plugInUuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plugInId);
        dest.writeString(plugInVersion);
        dest.writeString(plugInUuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "plid:" + plugInId + " plv:" + plugInVersion + " pluu:" + plugInUuid;
    }

    public static final Creator<PlugInBean> CREATOR = new Creator<PlugInBean>() {
        @Override
        public PlugInBean createFromParcel(Parcel in) {
            return new PlugInBean(in);
        }

        @Override
        public PlugInBean[] newArray(int size) {
            return new PlugInBean[size];
        }
    };
}

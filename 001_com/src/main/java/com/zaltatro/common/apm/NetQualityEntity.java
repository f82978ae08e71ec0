package com.zaltatro.common.apm;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityMode;

/**
 * A network quality sample together with the kind of traffic it belongs to, as passed to the
 * main process's APM reporter.
 */
public class NetQualityEntity implements Parcelable {

    private final NetQualityMode mode;
    private final NetQualityData data;

    public NetQualityEntity(NetQualityMode mode, NetQualityData data) {
        this.mode = mode;
        this.data = data;
    }

    public NetQualityMode getMode() {
        return mode;
    }

    public NetQualityData getData() {
        return data;
    }

    protected NetQualityEntity(Parcel in) {
        String modeName = in.readString();
        mode = modeName == null ? null : NetQualityMode.valueOf(modeName);
        data = in.readParcelable(NetQualityData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mode == null ? null : mode.name());
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetQualityEntity> CREATOR = new Creator<NetQualityEntity>() {
        @Override
        public NetQualityEntity createFromParcel(Parcel in) {
            return new NetQualityEntity(in);
        }

        @Override
        public NetQualityEntity[] newArray(int size) {
            return new NetQualityEntity[size];
        }
    };
}

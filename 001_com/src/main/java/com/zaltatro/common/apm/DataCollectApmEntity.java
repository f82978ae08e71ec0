package com.zaltatro.common.apm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * One data-collection report for the APM channel: its report type and its fields. Any process
 * may build it; the main process sends it.
 */
public class DataCollectApmEntity implements Parcelable {

    private final String type;
    private final HashMap<String, String> params = new HashMap<>();

    public DataCollectApmEntity(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** The fields plus "type"; a copy, so callers may add to it. */
    public Map<String, String> toParams() {
        Map<String, String> map = new HashMap<>(params);
        map.put("type", type);
        return map;
    }

    protected DataCollectApmEntity(Parcel in) {
        type = in.readString();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            params.put(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataCollectApmEntity> CREATOR = new Creator<DataCollectApmEntity>() {
        @Override
        public DataCollectApmEntity createFromParcel(Parcel in) {
            return new DataCollectApmEntity(in);
        }

        @Override
        public DataCollectApmEntity[] newArray(int size) {
            return new DataCollectApmEntity[size];
        }
    };
}

package com.zaltatro.common.app.monitor.component.metrics;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable list of the page names that the component monitor tracks, sent to the monitor process.
 */
public class MetricsWindowNames implements Parcelable {
    private List<String> names;

    public MetricsWindowNames() {
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.names);
    }

    protected MetricsWindowNames(Parcel in) {
        this.names = new ArrayList<>();
        in.readStringList(this.names);
    }

    public static final Creator<MetricsWindowNames> CREATOR = new Creator<MetricsWindowNames>() {
        @Override
        public MetricsWindowNames createFromParcel(Parcel source) {
            return new MetricsWindowNames(source);
        }

        @Override
        public MetricsWindowNames[] newArray(int size) {
            return new MetricsWindowNames[size];
        }
    };
}

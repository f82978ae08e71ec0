package com.zaltatro.common.dataviewer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One value the data viewer collected for a view: the same window, view, parent and index ids as
 * the QueryPara it answers (written in the same order), then how the view was matched (type: 3
 * the view itself, 7 its parent, 11 its position, 15 parent and position; -1 a value to keep in
 * the viewer's list) and the value itself.
 */
public class CollectedData implements Parcelable {
    public long windowId;
    public long viewId;
    public long parentId;
    public long index;
    public int type;
    public String value;

    public CollectedData() {
    }

    protected CollectedData(Parcel in) {
        windowId = in.readLong();
        viewId = in.readLong();
        parentId = in.readLong();
        index = in.readLong();
        type = in.readInt();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(windowId);
        dest.writeLong(viewId);
        dest.writeLong(parentId);
        dest.writeLong(index);
        dest.writeInt(type);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollectedData> CREATOR = new Creator<CollectedData>() {
        @Override
        public CollectedData createFromParcel(Parcel in) {
            return new CollectedData(in);
        }

        @Override
        public CollectedData[] newArray(int size) {
            return new CollectedData[size];
        }
    };
}

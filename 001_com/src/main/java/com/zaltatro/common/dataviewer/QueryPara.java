/*
 * Describes one view to query, with ids that cross processes through Parcelable and view
 * references that stay in this process.
 */
package com.zaltatro.common.dataviewer;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public class QueryPara implements Parcelable {

    public long windowId;
    public View view;
    public long viewId;
    public long parentId;
    public ViewGroup parentView;
    public long index;
    public View targetView;

    public boolean selected = false;

    public QueryPara() {}

    /**
     * Reads the four long ids in the same order writeToParcel writes them. view, parentView,
     * targetView and selected are not parcelled, so on the receiving side they are null and false.
     */
    protected QueryPara(Parcel in) {
        windowId = in.readLong();
        viewId = in.readLong();
        parentId = in.readLong();
        index = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(windowId);
        dest.writeLong(viewId);
        dest.writeLong(parentId);
        dest.writeLong(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QueryPara> CREATOR = new Creator<QueryPara>() {
        @Override
        public QueryPara createFromParcel(Parcel in) {
            return new QueryPara(in);
        }

        @Override
        public QueryPara[] newArray(int size) {
            return new QueryPara[size];
        }
    };
}

/*
 * A generic two-value Parcelable. Each field is written with Parcel.writeValue and read back with
 * readValue, so F and S must be types that Parcel.writeValue supports.
 */
package com.zaltatro.framework.service.ipc.peripheral;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelablePair<F, S> implements Parcelable {
    public F first;
    public S second;

    /**
     * The reads follow the write order, first then second. The class's own loader is used for any
     * Parcelable values inside. The casts are unchecked, so a wrong generic type surfaces only
     * when a field is used.
     */
    protected ParcelablePair(Parcel parcel) {
        first = (F) parcel.readValue(ParcelablePair.class.getClassLoader());
        second = (S) parcel.readValue(ParcelablePair.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(first);
        parcel.writeValue(second);
    }

    public static final Creator<ParcelablePair> CREATOR = new Creator<ParcelablePair>() {
        @Override
        public ParcelablePair createFromParcel(Parcel parcel) {
            return new ParcelablePair(parcel);
        }

        @Override
        public ParcelablePair[] newArray(int i) {
            return new ParcelablePair[i];
        }
    };
}

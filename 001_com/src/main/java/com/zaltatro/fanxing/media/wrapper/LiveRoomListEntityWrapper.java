/*
 * Parcelable wrapper around another room-list entity. It reads the inner entity from a parcel
 * using the interface's class loader and writes it back out. describeContents is delegated to the
 * inner entity and reports 0 when there is none.
 */
package com.zaltatro.fanxing.media.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.media.ILiveRoomListEntity;

public class LiveRoomListEntityWrapper implements ILiveRoomListEntity {

    private ILiveRoomListEntity entity;

    /** The {@link Parcelable.Creator} object, generating instances of Parcelable elements. */
    public static final Parcelable.Creator<LiveRoomListEntityWrapper> CREATOR = new Parcelable.Creator<LiveRoomListEntityWrapper>() {
        @Override
        public LiveRoomListEntityWrapper createFromParcel(Parcel in) {
            return createWrapper(in);
        }

        @Override
        public LiveRoomListEntityWrapper[] newArray(int size) {
            return createWrapperArray(size);
        }

        public LiveRoomListEntityWrapper createWrapper(Parcel in) {
            return new LiveRoomListEntityWrapper(in);
        }

        public LiveRoomListEntityWrapper[] createWrapperArray(int size) {
            return new LiveRoomListEntityWrapper[size];
        }
    };

    public LiveRoomListEntityWrapper(Parcel in) {
        entity = in.readParcelable(ILiveRoomListEntity.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return entity == null ? 0 : entity.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With no inner entity nothing at all is written, so the parcel holds no entry for this
        // wrapper.
        if (entity == null) return;
        dest.writeParcelable(entity, flags);
    }
}

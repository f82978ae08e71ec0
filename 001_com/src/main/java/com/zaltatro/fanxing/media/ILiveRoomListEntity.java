package com.zaltatro.fanxing.media;

import android.os.Parcelable;

/**
 * A live-room list entry as it is handed to the live media module across a Parcel; the wrapper
 * (LiveRoomListEntityWrapper) carries any such entry by its concrete class.
 */
public interface ILiveRoomListEntity extends Parcelable {
}

/*
 * Rebuilds a CsccEntity from a parcel by reading each field in exactly the order
 * CsccEntity.writeToParcel writes them. It bypasses the constructors, so the sender's time,
 * network and user survive, and it does not restore the callback.
 */
package com.zaltatro.framework.bilib.statistics.cscc.entity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Map;

class CsccEntityCreator implements Parcelable.Creator<CsccEntity> {

	@Override
	public CsccEntity createFromParcel(Parcel in) {
		CsccEntity d = new CsccEntity();
		d.dataType = in.readInt();
		d.code = in.readInt();
		d.timestamp = in.readLong();
		d.networkType = in.readInt();
		d.userId = in.readLong();
		d.channelId = in.readInt();
		d.sourceId = in.readInt();
		d.flag = in.readInt();
		d.category = in.readString();
		d.action = in.readString();
		// A length of -1 means the sender's array was null, so the field stays null.
		int length = in.readInt();
		if (length >= 0) {
			d.payload = new byte[length];
			in.readByteArray(d.payload);
		}
		length = in.readInt();
		if (length >= 0) {
			d.mData = new byte[length];
			in.readByteArray(d.mData);
		}

		d.encrypted = in.readInt() == 1;

		d.ready = in.readInt() == 1;
		// The app's class loader lets the Serializable map inside the bundle be rebuilt; a missing
		// key leaves params null.
		Bundle b = in.readBundle(KGCommonApplication.getContext().getClassLoader());
		d.params = (Map<String, Object>) b
				.getSerializable(CsccEntity.KEY_PARAMS);
		return d;
	}

	@Override
	public CsccEntity[] newArray(int size) {
		return new CsccEntity[size];
	}
}

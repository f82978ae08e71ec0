package com.zaltatro.common.config;

import android.os.Parcel;
import android.os.Parcelable;

import sdkinit.SdkInitializer2;

import sdk.SdkMark;

@SdkMark(code = 618)
/**
 * 参数
 * @see ConfigKeys
 * 
 */
public class ConfigKey implements Parcelable {

	static {
		SdkInitializer2.init();
	}

	public final String value;

	/**
	 * The key's number, the code under which the CSCC statistics channel relays a request of this
	 * key. The app's keys are named by their value only, so the number is made from the value.
	 */
	public final int id;

	public ConfigKey(String value) {
		if (value == null) {
			this.value = "";
		} else {
			this.value = value;
		}
		this.id = this.value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof ConfigKey) {
			ConfigKey another = (ConfigKey) o;
			return value.equals(another.value);
		}
		return super.equals(o);
	}

	// parcelable related
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
	}

	public static final Parcelable.Creator<ConfigKey> CREATOR = new Parcelable.Creator<ConfigKey>() {
		@Override
		public ConfigKey[] newArray(int size) {
			return new ConfigKey[size];
		}

		@Override
		public ConfigKey createFromParcel(Parcel source) {
			return new ConfigKey(source.readString());
		}
	};
}

/*
 * Holds a name, type and level with plain getters and setters. writeToParcel and CREATOR carry the
 * three fields in the same order: name, then type, then level.
 */
package com.zaltatro.framework.service.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicConInfo implements Parcelable {

	private String name = null;
	private int type = 0;
	private int level = 0;

	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            名字
	 */
	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeInt(this.type);
		dest.writeInt(this.level);

	}

	public static final Parcelable.Creator<MusicConInfo> CREATOR = new Creator<MusicConInfo>() {
		public MusicConInfo createFromParcel(Parcel source) {
			// Fields are restored through the setters in write order. An unset name stays null,
			// and writeString and readString carry it through as null.
			MusicConInfo conInfo = new MusicConInfo();
			conInfo.setName(source.readString());
			conInfo.setType(source.readInt());
			conInfo.setLevel(source.readInt());

			return conInfo;
		}

		public MusicConInfo[] newArray(int size) {
			return new MusicConInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

}

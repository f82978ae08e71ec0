package com.zaltatro.common.userinfo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Friend profile passed between components as a Parcelable. The deprecated fields are still
 * written and read, so the parcel layout includes them.
 */
public class FriendEntity implements Parcelable {
	private String userId;
	private String nickName;
	private String userName;
	private String avatar;
	private String area;
	private String city;
	@Deprecated
	private String province;
	private String mobile;
	private String email;
	private String birthday;
	@Deprecated
	private String hobby;
	private int sex;
	private String signature;
	private String remark;

	public String getUserId() {
		return userId;
	}

	/**
	 * Returns 0 for a null, empty or non-numeric id. It also returns 0 for ids outside int range,
	 * e.g. "3000000000", because Integer.valueOf throws for them.
	 */
	public int getUserIdInt() {
		if (!TextUtils.isEmpty(userId)) {
			try {
				return Integer.valueOf(userId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return 0;
			}
		}
		return 0;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the Parcel constructor exactly. A Parcel carries no field names,
		// so adding, removing or reordering a field means changing both sides.
		dest.writeString(userId);
		dest.writeString(nickName);
		dest.writeString(userName);
		dest.writeString(avatar);
		dest.writeString(area);
		dest.writeString(city);
		dest.writeString(province);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeString(birthday);
		dest.writeString(hobby);
		dest.writeInt(sex);
		dest.writeString(signature);
		dest.writeString(remark);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	public FriendEntity(Parcel dest) {
		userId = dest.readString();
		nickName = dest.readString();
		userName = dest.readString();
		avatar = dest.readString();
		area = dest.readString();
		city = dest.readString();
		province = dest.readString();
		mobile = dest.readString();
		email = dest.readString();
		birthday = dest.readString();
		hobby = dest.readString();
		sex = dest.readInt();
		signature = dest.readString();
		remark = dest.readString();
	}

	public static final Parcelable.Creator<FriendEntity> CREATOR = new Parcelable.Creator<FriendEntity>() {
		public FriendEntity createFromParcel(Parcel source) {
			return new FriendEntity(source);
		}

		public FriendEntity[] newArray(int size) {
			return new FriendEntity[size];
		}
	};

	private FriendEntity() {

	}

	/**
	 * The no-arg constructor is private, so this is the only way to get an instance other than
	 * from a Parcel. All strings are null and sex is 0.
	 */
	public static FriendEntity createEmpty() {
		return new FriendEntity();
	}
}

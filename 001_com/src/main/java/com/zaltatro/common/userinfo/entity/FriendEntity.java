/*
 * Holds one friend's profile as plain fields, built through createEmpty and then filled by
 * setters, and moves it between Android components as a Parcelable. getModeNickname and
 * getModeHeadUrl pick the name and head url for the current playModeType. The pinyin getters
 * derive their values from the nickname on each call. writeToParcel and the Parcel constructor
 * must list the same fields in the same order, because a Parcel carries no field names.
 */
package com.zaltatro.common.userinfo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.common.utils.TextConvertUtils;

public class FriendEntity implements Parcelable {
	private String userId;
	private String nickName;
	private String userName;
	private String avatar;
	private String area;
	private String city;
	/**
	 * Though deprecated, this field is still written and read in the parcel, so dropping it means
	 * removing it from writeToParcel and the Parcel constructor together.
	 */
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
	// The friends table keeps a name and head url per play mode: 1 kan, 2 chang, else ting.
	private int playModeType;
	private String nameTing;
	private String nameKan;
	private String nameChang;
	private String nameWan;
	private String headUrlTing;
	private String headUrlKan;
	private String headUrlChang;
	private String headUrlWan;

	public String getUserId() {
		return userId;
	}

	/**
	 * Parses userId as a decimal int, so "123" gives 123. Null or empty gives 0. Text that is not
	 * a number or lies outside the int range, such as "12a" or "3000000000", is logged and also
	 * gives 0, so 0 cannot tell a missing id from a bad one.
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

	public int getPlayModeType() {
		return playModeType;
	}

	public void setPlayModeType(int playModeType) {
		this.playModeType = playModeType;
	}

	/** The nickname's full pinyin, as the table's pingyin_name column stores it. */
	public String getPinyinName() {
		// splitPinyin runs against the current nickName on every call, so both pinyin getters
		// follow setNickName with no cache to refresh.
		return TextConvertUtils.splitPinyin(nickName)[0];
	}

	/** The nickname's pinyin initials, as the table's pingyin_name_simple column stores it. */
	public String getPinyinNameSimple() {
		return TextConvertUtils.splitPinyin(nickName)[1];
	}

	public void setNameTing(String nameTing) {
		this.nameTing = nameTing;
	}

	public void setNameKan(String nameKan) {
		this.nameKan = nameKan;
	}

	public void setNameChang(String nameChang) {
		this.nameChang = nameChang;
	}

	public void setNameWan(String nameWan) {
		this.nameWan = nameWan;
	}

	public void setHeadUrlTing(String headUrlTing) {
		this.headUrlTing = headUrlTing;
	}

	public void setHeadUrlKan(String headUrlKan) {
		this.headUrlKan = headUrlKan;
	}

	public void setHeadUrlChang(String headUrlChang) {
		this.headUrlChang = headUrlChang;
	}

	public void setHeadUrlWan(String headUrlWan) {
		this.headUrlWan = headUrlWan;
	}

	/** The name stored for this entity's play mode. */
	public String getModeNickname() {
		// Any playModeType other than 1 or 2 selects the ting name, including the 0 of an entity
		// from createEmpty; the wan name is stored and parceled but never picked here.
		switch (playModeType) {
			case 1:
				return nameKan;
			case 2:
				return nameChang;
			default:
				return nameTing;
		}
	}

	/** The head url stored for this entity's play mode. */
	public String getModeHeadUrl() {
		// Uses the same mapping as getModeNickname: a type of 2 yields headUrlChang and a type of
		// 5 yields headUrlTing.
		switch (playModeType) {
			case 1:
				return headUrlKan;
			case 2:
				return headUrlChang;
			default:
				return headUrlTing;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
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
		dest.writeInt(playModeType);
		dest.writeString(nameTing);
		dest.writeString(nameKan);
		dest.writeString(nameChang);
		dest.writeString(nameWan);
		dest.writeString(headUrlTing);
		dest.writeString(headUrlKan);
		dest.writeString(headUrlChang);
		dest.writeString(headUrlWan);
	}

	@Override
	public int describeContents() {
		// 0 because the entity holds only strings and ints, with no file descriptors to flag.
		return 0;
	}

	/**
	 * Reads values back in exactly writeToParcel's order; a null string written there comes back
	 * as null.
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
		playModeType = dest.readInt();
		nameTing = dest.readString();
		nameKan = dest.readString();
		nameChang = dest.readString();
		nameWan = dest.readString();
		headUrlTing = dest.readString();
		headUrlKan = dest.readString();
		headUrlChang = dest.readString();
		headUrlWan = dest.readString();
	}

	/**
	 * Android's Parcelable mechanism looks up this static CREATOR field to rebuild single entities
	 * and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<FriendEntity> CREATOR = new Parcelable.Creator<FriendEntity>() {
		public FriendEntity createFromParcel(Parcel source) {
			return new FriendEntity(source);
		}

		public FriendEntity[] newArray(int size) {
			return new FriendEntity[size];
		}
	};

	/**
	 * Private, so outside the parcel path an instance comes only from createEmpty, with every
	 * string null and sex and playModeType 0 until setters fill them.
	 */
	private FriendEntity() {

	}

	public static FriendEntity createEmpty() {
		return new FriendEntity();
	}
}

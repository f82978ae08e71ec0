/*
 * Holds the push-message fields that say what to do when a notification is opened, in a Parcelable
 * form so they can be passed inside intents or bundles. fromUMessage builds one from a received
 * UMessage, and CREATOR rebuilds one from a Parcel in the order writeToParcel wrote it.
 */
package com.zaltatro.android.umeng;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;

public class UmengPushMsgEntity implements Parcelable{
	public String afterOpen;
	public String url;
	public String custom;
	public String activity;
	public Map<String,String> extra;

	public UmengPushMsgEntity() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields must be written in exactly the order readFromParcel reads them; a new field has
		// to go in the same position in both.
		dest.writeString(afterOpen);
		dest.writeString(url);
		dest.writeString(custom);
		dest.writeString(activity);
		dest.writeMap(extra);
	}

	public static final Parcelable.Creator<UmengPushMsgEntity> CREATOR = new Parcelable.Creator() {

		@Override
		public UmengPushMsgEntity createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public UmengPushMsgEntity[] newArray(int size) {
			return newEntityArray(size);
		}
		
		public UmengPushMsgEntity readFromParcel(Parcel source){
			UmengPushMsgEntity entity = new UmengPushMsgEntity();
			entity.afterOpen = source.readString();
			entity.url = source.readString();
			entity.custom = source.readString();
			entity.activity = source.readString();
			// A map written as null by writeMap reads back as null here.
			entity.extra = source.readHashMap(HashMap.class.getClassLoader());
			return entity;
		}
		
		public UmengPushMsgEntity[] newEntityArray(int size){
			return new UmengPushMsgEntity[size];
		}
	};
	
	public static UmengPushMsgEntity fromUMessage(UMessage msg){
		UmengPushMsgEntity entity = new UmengPushMsgEntity();
		entity.afterOpen = msg.after_open;
		entity.url = msg.url;
		entity.custom = msg.custom;
		entity.activity = msg.activity;
		// The map is shared with the UMessage, not copied, so later changes to either show in
		// both.
		entity.extra = msg.extra;
		return entity;
	}
}

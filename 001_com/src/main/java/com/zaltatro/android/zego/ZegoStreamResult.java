/*
 * Parcelable record of one stream: its id, the user id parsed from that id, a name, a pushing
 * flag, a quality value and a play sound level. Equality and hash use only streamId. The parcel
 * carries five fields and leaves out userId; reading back runs the constructor, which parses
 * userId from the id again, so a value set through setUserId does not survive parceling.
 */
package com.zaltatro.android.zego;

import android.os.Parcel;
import android.os.Parcelable;

public class ZegoStreamResult implements Parcelable {
	private String streamId;
	private long userId;
	private String userName;
	private boolean isPushing = false;
	private int streamQuality = 0;
	private float playSound;

	public ZegoStreamResult(String streamId) {
		this.streamId = streamId;
		// Parsing gives 34 for "s_g_12_u_34_t_...", and 0 when the "_u_" and "_t_" markers are
		// missing.
		userId=ZegoKuqunUtil.parserUserIdFromStreamID(streamId);
	}

	public boolean isPushing() {
		return isPushing;
	}

	public void setPushing(boolean isPushing) {
		this.isPushing = isPushing;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getStreamId() {
		return streamId;
	}

	public int getStreamQuality() {
		return streamQuality;
	}

	public void setStreamQuality(int streamQuality) {
		this.streamQuality = streamQuality;
	}

	public float getPlaySound() {
		return playSound;
	}

	public void setPlaySound(float playSound) {
		this.playSound = playSound;
	}

	@Override
	public String toString() {
		return "ZegoStreamResult{" + "userId='" + userId + '\'' + ", userName='" + userName + '\''
				+ ", streamId='" + streamId + '\'' + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
            return true;
        }
		if (o == null || getClass() != o.getClass()) {
            return false;
        }

		ZegoStreamResult that = (ZegoStreamResult) o;

		// Results with the same stream id are equal whatever their other fields hold, and two null
		// ids are equal.
		return streamId != null ? streamId.equals(that.streamId) : that.streamId == null;

	}

	@Override
	public int hashCode() {
		return streamId != null ? streamId.hashCode() : 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the read order in createFromParcel.
		out.writeString(streamId);
		out.writeString(userName);
		// The boolean travels as 1 or 0, and reading treats only 1 as true.
		out.writeInt(isPushing ? 1 : 0);
		out.writeInt(streamQuality);
		out.writeFloat(playSound);
	}

	public static final Parcelable.Creator<ZegoStreamResult> CREATOR = new Parcelable.Creator<ZegoStreamResult>() {
		public ZegoStreamResult createFromParcel(Parcel p) {
			// The constructor parses userId from the id again, because userId is not in the
			// parcel.
			ZegoStreamResult result = new ZegoStreamResult(p.readString());
			result.userName = p.readString();
			result.isPushing = (p.readInt() == 1);
			result.streamQuality = p.readInt();
			result.playSound = p.readFloat();
			return result;
		}

		public ZegoStreamResult[] newArray(int size) {
			return new ZegoStreamResult[size];
		}
	};
}

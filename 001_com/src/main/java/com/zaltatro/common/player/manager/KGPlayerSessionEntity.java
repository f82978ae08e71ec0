/*
 * Holds a snapshot of a player session and carries it across a Parcel. The snapshot has a token,
 * two state ints, position, duration, an update time, a DLNA flag and a KGMusicWrapper. Position,
 * duration, token and state2 start at -1, and state and updateTime start at 0, until they are set.
 * writeToParcel and the CREATOR must handle the fields in the same order, because Parcel values
 * are read back by position, not by name.
 */
package com.zaltatro.common.player.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * 用于保存播放的状态信息
 */
public class KGPlayerSessionEntity implements Parcelable{
	/** 播放状态 */
	private int state = 0;
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	/** 播放位置 */
	private long position = -1;
	
	public long getPosition() {
		return position;
	}
	
	public void setPosition(long position) {
		this.position = position;
	}

	/** 总时长 */
	private long duration = -1;
	
	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/** 更新时间 */
	private long updateTime = 0;
	
	public long getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * This can be set only through setWrapper or the CREATOR; it is written to the Parcel and
	 * shown in toString.
	 */
	private KGMusicWrapper wrapper;

	/** 播放Token */
	private int token = -1;
	
	public int getToken() {
		return token;
	}
	
	public void setToken(int token) {
		this.token = token;
	}
	
	private int state2 = -1;
	
	public int getState2() {
		return state2;
	}
	
	public void setState2(int state2) {
		this.state2 = state2;
	}
	
	private boolean usingDLNAPlayer = false;

	/**
	 * 标记用的播放器是否时DLNA相关
	 */
	public boolean isUsingDLNAPlayer() {
		return usingDLNAPlayer;
	}

	public void setUsingDLNAPlayer(boolean usingDLNAPlayer) {
		this.usingDLNAPlayer = usingDLNAPlayer;
	}
	
	public void setWrapper(KGMusicWrapper wrapper) {
		this.wrapper = wrapper;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int i) {
		// This order is the wire format: token, state, state2, position, duration, updateTime, the
		// flag as an int (1 or 0), then the wrapper.
		out.writeInt(token);
		out.writeInt(state);
		out.writeInt(state2);
		out.writeLong(position);
		out.writeLong(duration);
		out.writeLong(updateTime);
		out.writeInt(usingDLNAPlayer ? 1 : 0);
		out.writeParcelable(wrapper, 0);
	}

	public static final Creator<KGPlayerSessionEntity> CREATOR = new Creator<KGPlayerSessionEntity>() {
        @Override
        public KGPlayerSessionEntity createFromParcel(final Parcel in) {
        	KGPlayerSessionEntity entity = new KGPlayerSessionEntity();
        	entity.setToken(in.readInt());
        	entity.setState(in.readInt());
        	entity.setState2(in.readInt());
        	entity.setPosition(in.readLong());
        	entity.setDuration(in.readLong());
        	entity.setUpdateTime(in.readLong());
        	// Any int other than 1 reads as false, which matches the 1 or 0 written by
        	// writeToParcel.
        	boolean usingDLNAPlayer = in.readInt() == 1;
        	entity.setUsingDLNAPlayer(usingDLNAPlayer);
        	// A failure while reading the wrapper is only logged. The wrapper stays null and the
        	// fields already read are kept.
        	try{
        		entity.setWrapper((KGMusicWrapper) in.readParcelable(KGMusicWrapper.class.getClassLoader()));
        	}catch (Exception e) {
				e.printStackTrace();
			}
        	return entity;
        }

        @Override
        public KGPlayerSessionEntity[] newArray(final int size) {
            return new KGPlayerSessionEntity[size];
        }
    };

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KGPlayerSessionEntity [ ");
		builder.append("Token=").append(token);
		builder.append(", State=").append(state);
		builder.append(", State2=").append(state2);
		builder.append(", Position=").append(position);
		builder.append(", Duration=").append(duration);
		builder.append(", UpdateTime=").append(updateTime);
		builder.append(", isUsingDLNAPlayer=").append(usingDLNAPlayer);
		// Prints the wrapper through its getLogInfo() result, or the word null when none is set.
		builder.append(", wrapper=").append(wrapper==null?"null":wrapper.getLogInfo());
		builder.append(" ]");
		return builder.toString();
	}	
}

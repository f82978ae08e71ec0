package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One entry of the ringtone history: the call, SMS and alarm ringtones that were set together, in
 * that order, with the time they were set. Any of the three may be null. deleteStatus is "10" while
 * the entry is ticked for deletion and "0" (or null) otherwise.
 */
public class PackRingtone implements Parcelable, Serializable {
    public static final Creator<PackRingtone> CREATOR = new Creator<PackRingtone>() {
        @Override
        public PackRingtone createFromParcel(Parcel source) {
            PackRingtone pack = new PackRingtone();
            pack.id = source.readString();
            pack.time = source.readLong();
            pack.type = source.readInt();
            pack.deleteStatus = source.readString();
            ClassLoader loader = Ringtone.class.getClassLoader();
            pack.callRingtone = source.readParcelable(loader);
            pack.smsRingtone = source.readParcelable(loader);
            pack.alarmRingtone = source.readParcelable(loader);
            return pack;
        }

        @Override
        public PackRingtone[] newArray(int size) {
            return new PackRingtone[size];
        }
    };

    private String id;
    private long time;
    private int type;
    private String deleteStatus;
    private Ringtone callRingtone;
    private Ringtone smsRingtone;
    private Ringtone alarmRingtone;

    public PackRingtone() {
    }

    public PackRingtone(Ringtone call, Ringtone sms, Ringtone alarm, long time) {
        this.callRingtone = call;
        this.smsRingtone = sms;
        this.alarmRingtone = alarm;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** Time the ringtones were set, in milliseconds. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public Ringtone getCallRingtone() {
        return callRingtone;
    }

    public Ringtone getSmsRingtone() {
        return smsRingtone;
    }

    public Ringtone getAlarmRingtone() {
        return alarmRingtone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(deleteStatus);
        dest.writeParcelable(callRingtone, flags);
        dest.writeParcelable(smsRingtone, flags);
        dest.writeParcelable(alarmRingtone, flags);
    }
}

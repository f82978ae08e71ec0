package com.zaltatro.android.mymusic.localmusic.backupRecovery.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The devices whose playlists the user backed up to the cloud, as the device list request
 * answers: its status, the user, the list version and count, and the devices newest first.
 */
public class DeviceInforsResult {

    private int status;
    private int errorCode;
    private long userId;
    private int mver;
    private int count;
    private ArrayList<DeviceSubEntity> devices;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMver(int mver) {
        this.mver = mver;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<DeviceSubEntity> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceSubEntity> devices) {
        this.devices = devices;
    }

    /** One device: its ids, type, app version, name, how many files it backed up and when. */
    public static class DeviceSubEntity implements Parcelable {
        public String deviceId;
        public int vmid;
        public int type;
        public int version;
        public String name;
        public long fileCount;
        public long updateTime;

        public DeviceSubEntity() {
        }

        /** The PC list screen gets its devices in its arguments. */
        protected DeviceSubEntity(Parcel in) {
            deviceId = in.readString();
            vmid = in.readInt();
            type = in.readInt();
            version = in.readInt();
            name = in.readString();
            fileCount = in.readLong();
            updateTime = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceId);
            dest.writeInt(vmid);
            dest.writeInt(type);
            dest.writeInt(version);
            dest.writeString(name);
            dest.writeLong(fileCount);
            dest.writeLong(updateTime);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeviceSubEntity> CREATOR = new Creator<DeviceSubEntity>() {
            @Override
            public DeviceSubEntity createFromParcel(Parcel in) {
                return new DeviceSubEntity(in);
            }

            @Override
            public DeviceSubEntity[] newArray(int size) {
                return new DeviceSubEntity[size];
            }
        };
    }
}

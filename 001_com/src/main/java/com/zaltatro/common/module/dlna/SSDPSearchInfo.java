package com.zaltatro.common.module.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media renderer answering an SSDP search: its friendly name, its UDN (the id the player connects
 * to), the location of its description and its model name. Sent in the device-found broadcast as a
 * parcel.
 */
public class SSDPSearchInfo extends DlnaDevice implements Parcelable {

    private final String friendlyName;
    private final String udn;
    private final String location;
    private final String modelName;

    public SSDPSearchInfo(String friendlyName, String udn, String location) {
        this(friendlyName, udn, location, null);
    }

    public SSDPSearchInfo(String friendlyName, String udn, String location, String modelName) {
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.location = location;
        this.modelName = modelName;
    }

    protected SSDPSearchInfo(Parcel in) {
        friendlyName = in.readString();
        udn = in.readString();
        location = in.readString();
        modelName = in.readString();
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** The model named in the device's description; null for the local device. */
    public String getModelName() {
        return modelName;
    }

    @Override
    public String getName() {
        return friendlyName;
    }

    @Override
    public String getId() {
        return udn;
    }

    @Override
    public String getUdn() {
        return udn;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(friendlyName);
        dest.writeString(udn);
        dest.writeString(location);
        dest.writeString(modelName);
    }

    public static final Creator<SSDPSearchInfo> CREATOR = new Creator<SSDPSearchInfo>() {
        @Override
        public SSDPSearchInfo createFromParcel(Parcel in) {
            return new SSDPSearchInfo(in);
        }

        @Override
        public SSDPSearchInfo[] newArray(int size) {
            return new SSDPSearchInfo[size];
        }
    };
}

package com.zaltatro.common.module.dlna;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media renderer answering an SSDP search: its friendly name, its UDN (the id the player connects
 * to) and the location of its description. Sent in the device-found broadcast as a parcel.
 */
public class SSDPSearchInfo extends DlnaDevice implements Parcelable {

    private final String friendlyName;
    private final String udn;
    private final String location;

    public SSDPSearchInfo(String friendlyName, String udn, String location) {
        this.friendlyName = friendlyName;
        this.udn = udn;
        this.location = location;
    }

    protected SSDPSearchInfo(Parcel in) {
        friendlyName = in.readString();
        udn = in.readString();
        location = in.readString();
    }

    public String getFriendlyName() {
        return friendlyName;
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

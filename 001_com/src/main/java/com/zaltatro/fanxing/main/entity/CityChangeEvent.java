package com.zaltatro.fanxing.main.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The city (or whole province) chosen for the live and short-video lists, with their codes.
 */
public class CityChangeEvent implements Parcelable {
    public String provinceId;
    public String provinceName;
    public String cityId;
    public String cityName;
    /** true when the whole province was chosen rather than one city */
    public boolean isProvince;

    public CityChangeEvent(String provinceId, String provinceName, String cityId, String cityName, boolean isProvince) {
        this.provinceId = provinceId;
        this.provinceName = provinceName;
        this.cityId = cityId;
        this.cityName = cityName;
        this.isProvince = isProvince;
    }

    protected CityChangeEvent(Parcel in) {
        provinceId = in.readString();
        provinceName = in.readString();
        cityId = in.readString();
        cityName = in.readString();
        isProvince = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provinceId);
        dest.writeString(provinceName);
        dest.writeString(cityId);
        dest.writeString(cityName);
        dest.writeInt(isProvince ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CityChangeEvent> CREATOR = new Creator<CityChangeEvent>() {
        @Override
        public CityChangeEvent createFromParcel(Parcel in) {
            return new CityChangeEvent(in);
        }

        @Override
        public CityChangeEvent[] newArray(int size) {
            return new CityChangeEvent[size];
        }
    };
}

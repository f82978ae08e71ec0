/*
 * Parcelable holder for a single int duration. The no-arg constructor leaves the duration at 0;
 * the Parcel constructor is used by CREATOR.
 */
package com.zaltatro.hw.app.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ViperListenDurationModel implements Parcelable {



    private int duration;

    /**
     * Reads the one int that writeToParcel writes; the two must stay in step if fields are added.
     */
    protected ViperListenDurationModel(Parcel in) {
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
    }



    public static final Creator<ViperListenDurationModel> CREATOR = new Creator<ViperListenDurationModel>() {
        @Override
        public ViperListenDurationModel createFromParcel(Parcel in) {
            return new ViperListenDurationModel(in);
        }

        @Override
        public ViperListenDurationModel[] newArray(int size) {
            return new ViperListenDurationModel[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }




    public ViperListenDurationModel() {
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    @Override
    public String toString() {
        return "ViperListenDurationModel{" +
                "duration=" + duration +
                '}';
    }
}

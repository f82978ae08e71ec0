/*
 * Parcelable holder for one video's display and playback data, exposed as public fields.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, and CREATOR
 * lets Android rebuild the object from a Parcel.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.utils.StringUtils;

/**
 * 视频
 */
public class VideoBean implements Parcelable {
    public String cover;
    public String title;
    public String fileName;
    public String ext;
    public String playUrl;
    public String mvHash;
    public long duration;
    public long current;
    public int width;
    public int height;
    public String intro;
    public int playCount;
    public long mvId;

    public String getFormattedDuration() {
        // Multiplies duration by 1000 and narrows the result to int before formatting, for example
        // duration 90 is passed as 90000.
        return StringUtils.formatTime(new StringBuilder(), (int) (duration * 1000));
    }

    @Override
    public String toString() {
        return "VideoBean{" +
                "cover='" + cover + '\'' +
                ", title='" + title + '\'' +
                ", fileName='" + fileName + '\'' +
                ", ext='" + ext + '\'' +
                ", playUrl='" + playUrl + '\'' +
                ", mvHash='" + mvHash + '\'' +
                ", duration=" + duration +
                ", current=" + current +
                ", width=" + width +
                ", height=" + height +
                ", intro='" + intro + '\'' +
                ", playCount=" + playCount +
                ", mvId=" + mvId +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in VideoBean(Parcel) exactly. A new field must
        // go at the same position in both, or every later field is read wrongly.
        dest.writeString(this.cover);
        dest.writeString(this.title);
        dest.writeString(this.fileName);
        dest.writeString(this.ext);
        dest.writeString(this.playUrl);
        dest.writeString(this.mvHash);
        dest.writeLong(this.duration);
        dest.writeLong(this.current);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.intro);
        dest.writeInt(this.playCount);
        dest.writeLong(this.mvId);
    }

    public VideoBean() {
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected VideoBean(Parcel in) {
        this.cover = in.readString();
        this.title = in.readString();
        this.fileName = in.readString();
        this.ext = in.readString();
        this.playUrl = in.readString();
        this.mvHash = in.readString();
        this.duration = in.readLong();
        this.current = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.intro = in.readString();
        this.playCount = in.readInt();
        this.mvId = in.readLong();
    }

    /**
     * Android looks for this static CREATOR field by name to unparcel VideoBean instances and
     * arrays.
     */
    public static final Parcelable.Creator<VideoBean> CREATOR = new Parcelable.Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel source) {
            return new VideoBean(source);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

}

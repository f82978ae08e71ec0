/*
 * Holds one music-package promotion record and carries it between Android components as a
 * Parcelable. Fields are filled through setters, or, when the object is rebuilt from a parcel,
 * assigned directly by CREATOR in the same order writeToParcel wrote them. toString prints every
 * field for logs.
 */
package com.zaltatro.framework.musicfees;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicPackageAdInfo implements Parcelable {

    /**
     * Status and error codes have setters but no getters; they leave the object only through
     * toString and the parcel.
     */
    private int statusCode;
    private int errorCode;
    private String title; //标题
    private String url;
    private int jumpType; // 跳转类型
    private int listenType;//听歌类型
    private int sourceId;
    private String name;//套餐名称
    private int singerId;//目标歌手的id
    private String singerName;//目标歌手名称
    private int zjiUserId;//目标用户id
    private int zjiListId;//目标用户歌单id
    /**
     * Paired with viewSingArgs; both travel in the parcel right after the list and user ids.
     */
    private int viewSingId;
    private String viewSingArgs;
    private String bannerUrl;//banner图片地址
    private String image;//图片地址
    private int id;


    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getListenType() {
        return listenType;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public void setListenType(int listenType) {
        this.listenType = listenType;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setViewSingArgs(String viewSingArgs) {
        this.viewSingArgs = viewSingArgs;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public String getName() {
        return name;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setZjiUserId(int zjiUserId) {
        this.zjiUserId = zjiUserId;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setZjiListId(int zjiListId) {
        this.zjiListId = zjiListId;
    }

    public int getViewSingId() {
        return viewSingId;
    }

    public void setViewSingId(int viewSingId) {
        this.viewSingId = viewSingId;
    }

    public String getViewSingArgs() {
        return viewSingArgs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getImage() {
        return image;
    }

    public int getId() {
        return id;
    }
    /**
     * Labels use snake_case names rather than the field names, so log output differs from the Java
     * identifiers.
     */
    @Override
    public String toString() {
        return "MusicPackageAdInfo{" +
                "statusCode=" + statusCode +
                ", errorCode=" + errorCode +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", jump_type=" + jumpType +
                ", listen_type=" + listenType +
                ", source_id=" + sourceId +
                ", name='" + name + '\'' +
                ", singer_id=" + singerId +
                ", singer_name='" + singerName + '\'' +
                ", zji_user_id=" + zjiUserId +
                ", zji_list_id=" + zjiListId +
                ", view_sing_id=" + viewSingId +
                ", view_sing_args='" + viewSingArgs + '\'' +
                ", banner_url='" + bannerUrl + '\'' +
                ", image='" + image + '\'' +
                ", id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order (status, error code, title, url, jump/listen/source ints, name, singer
        // name, singer id, list id, user id, view-sing id, three strings, then id) is mirrored
        // field by field in createFromParcel.
        parcel.writeInt(statusCode);
        // The sequence differs from the field declarations: singer name comes before singer id,
        // and the list id comes before the user id. A new field must be added at the same position
        // here and in createFromParcel, or every later read picks up the wrong value.
        parcel.writeInt(errorCode);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeInt(jumpType);
        parcel.writeInt(listenType);
        parcel.writeInt(sourceId);
        parcel.writeString(name);
        parcel.writeString(singerName);
        parcel.writeInt(singerId);
        parcel.writeInt(zjiListId);
        parcel.writeInt(zjiUserId);
        parcel.writeInt(viewSingId);
        parcel.writeString(viewSingArgs);
        parcel.writeString(bannerUrl);
        parcel.writeString(image);
        parcel.writeInt(id);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object from a parcel.
     */
    public static final Creator<MusicPackageAdInfo> CREATOR = new Creator() {

        @Override
        public MusicPackageAdInfo createFromParcel(Parcel parcel) {
            // Fields are assigned directly rather than through the setters.
            MusicPackageAdInfo info = new MusicPackageAdInfo();
            info.statusCode = parcel.readInt();
            info.errorCode = parcel.readInt();
            info.title = parcel.readString();
            info.url = parcel.readString();
            info.jumpType = parcel.readInt();
            info.listenType = parcel.readInt();
            info.sourceId = parcel.readInt();
            info.name = parcel.readString();
            info.singerName = parcel.readString();
            info.singerId = parcel.readInt();
            info.zjiListId = parcel.readInt();
            info.zjiUserId = parcel.readInt();
            info.viewSingId = parcel.readInt();
            info.viewSingArgs = parcel.readString();
            info.bannerUrl = parcel.readString();
            info.image = parcel.readString();
            // The id is the last value written, so it must stay the last value read.
            info.id = parcel.readInt();
            return info;
        }

        @Override
        public MusicPackageAdInfo[] newArray(int i) {
            // Returns an array of the requested length with every slot null.
            return new MusicPackageAdInfo[i];
        }
    };

}

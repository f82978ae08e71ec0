package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.zaltatro.android.app.msgchat.image.entity.ImageItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity that holds and hands back its fields.
 */
public class FlowZoneBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public VideoBean video;
    public int type;
    public long contentId;
    public long userId;
    public int contentType;
    public String title;
    public KGSong song = new KGSong("");
    public boolean liked;
    public int publishState;
    public String content;
    public String userName;
    public String nickName;
    public String coverUrl;
    public int likeCount;
    public int supportCount;
    public int id;
    public int shareCount;
    public long commentId;
    public long zoneId;
    public boolean supported;
    public int specialId;
    public ArrayList<ImageItem> images = new ArrayList<>();
    public int commentCount;
    public int dynamicId;
    public int playCount;
    public long localId;
    public KGFile songFile;
    public long momentId;
    public String location;
    public int readCount;
    public int songCount;
    public String nickname;
    public int viewCount;
    public String webUrl;
    public int zoneType;
    public String userAvatar;
    public int userType;
    public int publishProgress;
    public long publishTime;
    public long key;
    public int headerCount;
    public boolean followed;
    public int uniqKey;
    public String pic;
    public int author;
    public long statusId;
    public long ownerId;

    public FlowZoneBean() {
    }

    protected FlowZoneBean(Parcel in) {
        video = in.readParcelable(VideoBean.class.getClassLoader());
        type = in.readInt();
        contentId = in.readLong();
        userId = in.readLong();
        contentType = in.readInt();
        title = in.readString();
        song = in.readParcelable(KGSong.class.getClassLoader());
        liked = in.readInt() != 0;
        publishState = in.readInt();
        content = in.readString();
        userName = in.readString();
        nickName = in.readString();
        coverUrl = in.readString();
        likeCount = in.readInt();
        supportCount = in.readInt();
        id = in.readInt();
        shareCount = in.readInt();
        commentId = in.readLong();
        zoneId = in.readLong();
        supported = in.readInt() != 0;
        specialId = in.readInt();
        @SuppressWarnings("unchecked")
        ArrayList<ImageItem> readImages = (ArrayList<ImageItem>) in.readSerializable();
        images = readImages;
        commentCount = in.readInt();
        dynamicId = in.readInt();
        playCount = in.readInt();
        localId = in.readLong();
        songFile = in.readParcelable(KGFile.class.getClassLoader());
        momentId = in.readLong();
        location = in.readString();
        readCount = in.readInt();
        songCount = in.readInt();
        nickname = in.readString();
        viewCount = in.readInt();
        webUrl = in.readString();
        zoneType = in.readInt();
        userAvatar = in.readString();
        userType = in.readInt();
        publishProgress = in.readInt();
        publishTime = in.readLong();
        key = in.readLong();
        headerCount = in.readInt();
        followed = in.readInt() != 0;
        uniqKey = in.readInt();
        pic = in.readString();
        author = in.readInt();
        statusId = in.readLong();
        ownerId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(video, flags);
        dest.writeInt(type);
        dest.writeLong(contentId);
        dest.writeLong(userId);
        dest.writeInt(contentType);
        dest.writeString(title);
        dest.writeParcelable(song, flags);
        dest.writeInt(liked ? 1 : 0);
        dest.writeInt(publishState);
        dest.writeString(content);
        dest.writeString(userName);
        dest.writeString(nickName);
        dest.writeString(coverUrl);
        dest.writeInt(likeCount);
        dest.writeInt(supportCount);
        dest.writeInt(id);
        dest.writeInt(shareCount);
        dest.writeLong(commentId);
        dest.writeLong(zoneId);
        dest.writeInt(supported ? 1 : 0);
        dest.writeInt(specialId);
        dest.writeSerializable(images);
        dest.writeInt(commentCount);
        dest.writeInt(dynamicId);
        dest.writeInt(playCount);
        dest.writeLong(localId);
        dest.writeParcelable(songFile, flags);
        dest.writeLong(momentId);
        dest.writeString(location);
        dest.writeInt(readCount);
        dest.writeInt(songCount);
        dest.writeString(nickname);
        dest.writeInt(viewCount);
        dest.writeString(webUrl);
        dest.writeInt(zoneType);
        dest.writeString(userAvatar);
        dest.writeInt(userType);
        dest.writeInt(publishProgress);
        dest.writeLong(publishTime);
        dest.writeLong(key);
        dest.writeInt(headerCount);
        dest.writeInt(followed ? 1 : 0);
        dest.writeInt(uniqKey);
        dest.writeString(pic);
        dest.writeInt(author);
        dest.writeLong(statusId);
        dest.writeLong(ownerId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FlowZoneBean> CREATOR = new Parcelable.Creator<FlowZoneBean>() {
        @Override
        public FlowZoneBean createFromParcel(Parcel in) {
            return new FlowZoneBean(in);
        }

        @Override
        public FlowZoneBean[] newArray(int size) {
            return new FlowZoneBean[size];
        }
    };
}

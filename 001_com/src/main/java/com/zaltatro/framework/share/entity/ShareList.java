package com.zaltatro.framework.share.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A list to share (a playlist, album, special or the play queue): its id and type, name, cover,
 * subtitle, where the share starts from (source and the statistics codes), its mode and song count,
 * its owner, the countersign and its keyword, and the text a friend share carries. It travels to the
 * friend-share screen as a parcel.
 */
public class ShareList implements Parcelable {

    public String channelCode;
    public String sourceCode;
    /** Share statistics that the sharing pages set (setShareType, setCollectType, setSourceId...). */
    private String statShareType;
    private String statCollectType;
    private String statSourceId;
    private String statSubSourceId;
    private String statSourceType;
    private int listId;
    private int version;
    private String type;
    private String name;
    private String imageUrl;
    private String subtitle;
    private String source;
    private int mode;
    private int count;
    private long playlistId;
    private String userId;
    private String nickname;
    private String extra;
    private String keyword;
    private String countersign;
    private String shareText;
    private String payload;
    private String folder;
    private long timestamp;
    private String note;
    private long createTime;
    private String backgroundImage;
    private int mediaType;
    private int position;

    public ShareList() {
    }

    protected ShareList(Parcel in) {
        channelCode = in.readString();
        sourceCode = in.readString();
        listId = in.readInt();
        version = in.readInt();
        type = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        subtitle = in.readString();
        source = in.readString();
        mode = in.readInt();
        count = in.readInt();
        playlistId = in.readLong();
        userId = in.readString();
        nickname = in.readString();
        extra = in.readString();
        keyword = in.readString();
        countersign = in.readString();
        shareText = in.readString();
        payload = in.readString();
        folder = in.readString();
        timestamp = in.readLong();
        note = in.readString();
        createTime = in.readLong();
        backgroundImage = in.readString();
        mediaType = in.readInt();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelCode);
        dest.writeString(sourceCode);
        dest.writeInt(listId);
        dest.writeInt(version);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(subtitle);
        dest.writeString(source);
        dest.writeInt(mode);
        dest.writeInt(count);
        dest.writeLong(playlistId);
        dest.writeString(userId);
        dest.writeString(nickname);
        dest.writeString(extra);
        dest.writeString(keyword);
        dest.writeString(countersign);
        dest.writeString(shareText);
        dest.writeString(payload);
        dest.writeString(folder);
        dest.writeLong(timestamp);
        dest.writeString(note);
        dest.writeLong(createTime);
        dest.writeString(backgroundImage);
        dest.writeInt(mediaType);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShareList> CREATOR = new Creator<ShareList>() {
        @Override
        public ShareList createFromParcel(Parcel in) {
            return new ShareList(in);
        }

        @Override
        public ShareList[] newArray(int size) {
            return new ShareList[size];
        }
    };

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The id of what the list is shared from, as setVersion stores it: the album's or special's id
     * (the play-queue list builder stores its song count there).
     */
    public int getSourceId() {
        return version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The list's source type, as setMode stores it: 1 a playlist, 2 an album. */
    public int getSourceType() {
        return mode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getUserId() {
        return userId;
    }

    /** The share statistics' source code of the list (sourceCode); returns the list for chaining. */
    public ShareList setShareSource(String shareSource) {
        this.sourceCode = shareSource;
        return this;
    }

    /** The share statistics' share type; returns the list for chaining. */
    public ShareList setShareType(String shareType) {
        this.statShareType = shareType;
        return this;
    }

    /** The share statistics' collect type (the favourites list or another); returns the list. */
    public ShareList setCollectType(String collectType) {
        this.statCollectType = collectType;
        return this;
    }

    /** The share statistics' page ids the share was started from; return the list. */
    public ShareList setSourceId(String sourceId) {
        this.statSourceId = sourceId;
        return this;
    }

    /** The share statistics' source type of the list; returns the list for chaining. */
    public ShareList setSourceType(String sourceType) {
        this.statSourceType = sourceType;
        return this;
    }

    public ShareList setSubSourceId(String subSourceId) {
        this.statSubSourceId = subSourceId;
        return this;
    }

    /** The list owner's user id, userId as a number; 0 when it is empty or not a number. */
    public long getListUserId() {
        try {
            return userId == null ? 0 : Long.parseLong(userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getExtra() {
        return extra;
    }

    /** The singer of a shared album, which the album list builders keep as the list's extra. */
    public String getSingerName() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCountersign() {
        return countersign;
    }

    public void setCountersign(String countersign) {
        this.countersign = countersign;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

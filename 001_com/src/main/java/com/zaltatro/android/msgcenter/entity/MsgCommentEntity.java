/*
 * Holds one message-center comment entry: the ten base message fields copied from a MsgEntity,
 * plus many display fields, flag bits and an error code. It is Parcelable, so a whole entry can
 * travel in a Bundle or Intent. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order and types. Adding a field therefore means writing it and reading it at
 * the same place in both, because any mismatch shifts every later value.
 */
package com.zaltatro.android.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.msgcenter.entity.KtvMsgInfo;
import com.zaltatro.common.msgcenter.entity.MsgAuthor;
import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MsgCommentEntity extends MsgEntity implements Parcelable {

    /**
     * Source-retention marker with no members; it is dropped at compile time and checks nothing at
     * run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MsgCommentType {
    }

    /**
     * Bit set read by hasAnyFlag, which tests only its values 1, 2 and 4.
     */
    public int flags;
    public long commentId;
    public String sourceType;
    public String sourceId;
    public String rawText;
    public String linkUrl;
    public String iconUrl;
    public String actionText;
    /**
     * Travels through the parcel as a Serializable, not as a Parcelable.
     */
    public MusicZoneMsgCenterBean musicZoneBean;
    public String title;
    public String subtitle;
    public String topicId;
    public String topicTitle;
    public String shareUrl;
    public String jumpUrl;
    public String picUrl;
    public String thumbnail;
    public String nickname;
    public String replyTo;
    /**
     * Starts at 1 only for entities built from a MsgEntity; the Parcel constructor overwrites it
     * with the value that was written.
     */
    public int status = 1;
    public int retryCount = 0;
    public String extraData;
    public String content;
    public String targetName;
    public String remark;
    public String avatarUrl;
    /**
     * The only field sent as a Parcelable; its class loader is passed when it is read back.
     */
    public DynamicParam dynamicParam;
    public String summary;
    /**
     * Private and reached only through getPosition and setPosition, yet still written to and read
     * from the parcel.
     */
    private int position;
    public MsgAuthor author;
    /** Why the parser could not show the entry (bits 1, 2, 4, 8, 16, 32); 0 when it can. */
    public int errorType;
    public int userId;
    public String userPic;
    public String userName;
    public String originContent;
    public String objectId;
    public String objectName;
    public String objectHash;
    public String objectPic;
    public String albumPic;
    public String time;
    public String code;
    public String optType;
    public String alert;
    public String mvHash;
    public String replyParams;
    public String oneCommentParams;
    public String allCommentParams;
    public String tid;
    public String url;
    public String method;
    public int theme;
    /**
     * Defaults to 1 like status, and the same parcel rule applies: an entity that is read back
     * keeps the value that was sent.
     */
    public int replyButton = 1;
    public String notice;
    /** The karaoke part, for karaoke messages. */
    public KtvMsgInfo ktvMsgInfo;

    public int getPosition() {
        return position;
    }

    /**
     * Returns this so calls can chain, e.g. new MsgCommentEntity(e).setPosition(3) yields the
     * entity at position 3.
     */
    public MsgCommentEntity setPosition(int position) {
        this.position = position;
        return this;
    }

    /**
     * Copies only the ten base fields; every other field keeps its default, such as null strings,
     * 0 for errorType, and 1 for status and replyButton.
     */
    public MsgCommentEntity(MsgEntity entity) {
        this.msgid = entity.msgid;
        this.uid = entity.uid;
        this.tag = entity.tag;
        this.message = entity.message;
        this.msgtype = entity.msgtype;
        this.addtime = entity.addtime;
        this.myuid = entity.myuid;
        this.isLast = entity.isLast;
        this.type = entity.type;
        this.isMsgDone = entity.isMsgDone;
    }

    /**
     * Any nonzero code counts, negative values included.
     */
    public boolean hasError() {
        return errorType != 0;
    }

    // true when any of the three lowest type bits is set
    public boolean hasAnyFlag() {
        // Same as (flags & 7) != 0: flags 6 gives true through bit 2, while flags 8 sets none of
        // the three bits and gives false.
        return (flags & 1) > 0
                || (flags & 2) > 0
                || (flags & 4) > 0
                ;
    }

    /** Read back by the music-zone detail screens from their arguments. */
    protected MsgCommentEntity(Parcel in) {
        // Reads in the exact order writeToParcel writes: the ten base fields, then the other
        // numbers, then the strings, then the three Serializable objects, with the Parcelable
        // last. A boolean comes back true only for the int 1.
        msgid = in.readLong();
        uid = in.readLong();
        tag = in.readString();
        message = in.readString();
        msgtype = in.readInt();
        addtime = in.readLong();
        myuid = in.readLong();
        isLast = in.readInt() == 1;
        type = in.readInt();
        isMsgDone = in.readInt() == 1;
        commentId = in.readLong();
        flags = in.readInt();
        status = in.readInt();
        retryCount = in.readInt();
        position = in.readInt();
        errorType = in.readInt();
        userId = in.readInt();
        theme = in.readInt();
        replyButton = in.readInt();
        sourceType = in.readString();
        sourceId = in.readString();
        rawText = in.readString();
        linkUrl = in.readString();
        iconUrl = in.readString();
        actionText = in.readString();
        title = in.readString();
        subtitle = in.readString();
        topicId = in.readString();
        topicTitle = in.readString();
        shareUrl = in.readString();
        jumpUrl = in.readString();
        picUrl = in.readString();
        thumbnail = in.readString();
        nickname = in.readString();
        replyTo = in.readString();
        extraData = in.readString();
        content = in.readString();
        targetName = in.readString();
        remark = in.readString();
        avatarUrl = in.readString();
        summary = in.readString();
        userPic = in.readString();
        userName = in.readString();
        originContent = in.readString();
        objectId = in.readString();
        objectName = in.readString();
        objectHash = in.readString();
        objectPic = in.readString();
        albumPic = in.readString();
        time = in.readString();
        code = in.readString();
        optType = in.readString();
        alert = in.readString();
        mvHash = in.readString();
        replyParams = in.readString();
        oneCommentParams = in.readString();
        allCommentParams = in.readString();
        tid = in.readString();
        url = in.readString();
        method = in.readString();
        notice = in.readString();
        // The casts hold because writeToParcel puts these three objects in this order; a different
        // order would throw ClassCastException here.
        musicZoneBean = (MusicZoneMsgCenterBean) in.readSerializable();
        author = (MsgAuthor) in.readSerializable();
        ktvMsgInfo = (KtvMsgInfo) in.readSerializable();
        // The DynamicParam class loader lets the parcel find that class when rebuilding the
        // object.
        dynamicParam = in.readParcelable(DynamicParam.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        dest.writeLong(msgid);
        dest.writeLong(uid);
        dest.writeString(tag);
        dest.writeString(message);
        dest.writeInt(msgtype);
        dest.writeLong(addtime);
        dest.writeLong(myuid);
        // Booleans go as 1 or 0 because the reader compares with 1.
        dest.writeInt(isLast ? 1 : 0);
        dest.writeInt(type);
        dest.writeInt(isMsgDone ? 1 : 0);
        dest.writeLong(commentId);
        dest.writeInt(flags);
        dest.writeInt(status);
        dest.writeInt(retryCount);
        dest.writeInt(position);
        dest.writeInt(errorType);
        dest.writeInt(userId);
        dest.writeInt(theme);
        dest.writeInt(replyButton);
        dest.writeString(sourceType);
        dest.writeString(sourceId);
        dest.writeString(rawText);
        dest.writeString(linkUrl);
        dest.writeString(iconUrl);
        dest.writeString(actionText);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(topicId);
        dest.writeString(topicTitle);
        dest.writeString(shareUrl);
        dest.writeString(jumpUrl);
        dest.writeString(picUrl);
        dest.writeString(thumbnail);
        dest.writeString(nickname);
        dest.writeString(replyTo);
        dest.writeString(extraData);
        dest.writeString(content);
        dest.writeString(targetName);
        dest.writeString(remark);
        dest.writeString(avatarUrl);
        dest.writeString(summary);
        dest.writeString(userPic);
        dest.writeString(userName);
        dest.writeString(originContent);
        dest.writeString(objectId);
        dest.writeString(objectName);
        dest.writeString(objectHash);
        dest.writeString(objectPic);
        dest.writeString(albumPic);
        dest.writeString(time);
        dest.writeString(code);
        dest.writeString(optType);
        dest.writeString(alert);
        dest.writeString(mvHash);
        dest.writeString(replyParams);
        dest.writeString(oneCommentParams);
        dest.writeString(allCommentParams);
        dest.writeString(tid);
        dest.writeString(url);
        dest.writeString(method);
        dest.writeString(notice);
        // Each of these objects must be serializable through its whole object graph, or writing
        // the parcel fails.
        dest.writeSerializable(musicZoneBean);
        dest.writeSerializable(author);
        dest.writeSerializable(ktvMsgInfo);
        // The caller's flags are passed on so the nested object is written the same way.
        dest.writeParcelable(dynamicParam, parcelFlags);
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field to rebuild entries from a parcel; newArray gives typed
     * arrays for lists of them.
     */
    public static final Creator<MsgCommentEntity> CREATOR = new Creator<MsgCommentEntity>() {
        @Override
        public MsgCommentEntity createFromParcel(Parcel in) {
            return new MsgCommentEntity(in);
        }

        @Override
        public MsgCommentEntity[] newArray(int size) {
            return new MsgCommentEntity[size];
        }
    };
}

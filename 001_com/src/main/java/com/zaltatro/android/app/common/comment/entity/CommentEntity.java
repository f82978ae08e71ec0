package com.zaltatro.android.app.common.comment.entity;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.android.musiccircle.bean.DynamicParam;
import com.zaltatro.common.msgcenter.entity.MsgAuthor;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity that holds and hands back its fields.
 */
public class CommentEntity implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int yType;
    private String updateTime;
    private String action;
    private transient Drawable vipIcon;
    private transient Drawable vipDrawable;
    private int likeCount;
    private int likeStatus;
    private String extra;
    private int userType;
    private boolean levelVisible;
    private int level;
    private boolean levelHighlighted;
    private boolean vip;
    private boolean vipMark;
    private boolean yearVip;
    private boolean starUser;
    private long targetId;
    private MsgAuthor author;
    public String id;
    public String userName;
    public String content;
    public String userId;
    public String userPic;
    public CommentLike like;
    public String addTime;
    public String specialChildId;
    public boolean replyDeleted;
    public int replyCount;
    public String pContent;
    public boolean expanded;
    public String replyContent;
    public String userSex;
    public String pUser;
    public String status;
    public String weight;
    public int starVStatus;
    public String starVInfo;
    public String replyUserName;
    public int extraValue;
    public String replyId;
    public String avatarUrl;
    public int replyNum;
    public int starVipStatus;
    public String starVipAuthInfo;
    public String code;
    public String labelText;
    public String webUrl;
    public String extData;
    public int flexoValue;
    public int musicStarVipStatus;
    public int bizUserFlag;
    public String intro;
    public boolean isReply;
    public long replyUserId;
    public String resourceId;
    public long commentId;
    public String replyName;
    public DynamicParam dynamicParam;
    public String userIntro;
    public String labelColor;
    public int labelBgColor;
    public String labelBorderColor;
    public String labelIcon;
    public String labelSize;
    public String labelLink;
    public boolean replyChanged;
    public int rcmdColor;
    public String rcmdColorName;
    public String rcmdName;
    public String rcmdUrl;
    public int vType;
    public String vPic;
    public String pid;
    public boolean parentDeleted;
    public boolean parentContentDeleted;
    public int spt;
    public long statisticsId;
    public int vipType;
    public int userLevel;
    public int gender;
    public int vipLevel;
    public int musicPackType;
    public int avatarFrame;
    public boolean isHot;
    public int tmeStarVipStatus;
    public int bizStatusFlag;
    public String signature;
    public String atUserName;
    public int allDataEntry;
    public String ownerName;
    public boolean avatarLabel;
    public String parsedContent;
    public String displayContent;
    public long typeId;
    public int extraInfo;
    public String extraData;
    public int count;
    public String hash;
    /** The commenter's coloured user-info tags, the replies shown under the comment, and its music story. */
    private ArrayList<CommentColorTag> colorTags;
    private ArrayList<CommentReply> replies;
    private CmtMusicStory musicStory;

    public CommentEntity() {
    }

    public CommentEntity(String replyId, String userId, String userName, String userPic) {
        this.replyId = replyId;
        this.userId = userId;
        this.userName = userName;
        this.userPic = userPic;
    }

    public int getVipType() {
        return vipType;
    }

    public int getMusicPackType() {
        return musicPackType;
    }

    public int getSvipType() {
        return vipType;
    }

    public int getSmpType() {
        return musicPackType;
    }

    public String getExtra() {
        return extra;
    }

    public boolean hasAvatarLabel() {
        return avatarLabel;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /** The attachment (an EQ effect file) as the JSON that the comment's extra holds. */
    public String getAttachmentInfo() {
        return extra;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public boolean isLevelVisible() {
        return levelVisible;
    }

    public int getLevel() {
        return level;
    }

    public boolean isLevelHighlighted() {
        return levelHighlighted;
    }

    public boolean isVip() {
        return vip;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public boolean hasVipMark() {
        return vipMark;
    }

    public boolean isYearVip() {
        return yearVip;
    }

    public boolean isStarUser() {
        return starUser;
    }

    public long getTargetId() {
        return targetId;
    }

    public MsgAuthor getAuthor() {
        return author;
    }

    /** The KTV message author this reply answers; null for a plain comment. */
    public void setAuthor(MsgAuthor value) {
        this.author = value;
    }

    /** Clears the parent's deleted marks before a new delete info is read. */
    public void resetDeleteState() {
        parentDeleted = false;
        parentContentDeleted = false;
    }

    /**
     * The add time as the server sent it; without withClock only the part before its first space
     * (the date), for a row that has no room for the whole text.
     */
    public String getTimeText(boolean withClock) {
        if (addTime == null || withClock) {
            return addTime;
        }
        int space = addTime.indexOf(' ');
        return space > 0 ? addTime.substring(0, space) : addTime;
    }

    public void setMType(int value) {
        this.musicPackType = value;
    }

    public void setVipType(int value) {
        this.vipType = value;
    }

    public void setYType(int value) {
        this.yType = value;
    }

    public void setUpdateTime(String value) {
        this.updateTime = value;
    }

    public void setAction(String value) {
        this.action = value;
    }

    public void setVipIcon(Drawable value) {
        this.vipIcon = value;
    }

    public void setVipDrawable(Drawable value) {
        this.vipDrawable = value;
    }

    public void setLikeCount(int value) {
        this.likeCount = value;
    }

    public void setLikeStatus(int value) {
        this.likeStatus = value;
    }

    public ArrayList<CommentColorTag> getColorTags() {
        return colorTags;
    }

    public void setColorTags(ArrayList<CommentColorTag> value) {
        this.colorTags = value;
    }

    public ArrayList<CommentReply> getReplies() {
        return replies;
    }

    public void setReplies(ArrayList<CommentReply> value) {
        this.replies = value;
    }

    public CmtMusicStory getMusicStory() {
        return musicStory;
    }

    public void setMusicStory(CmtMusicStory value) {
        this.musicStory = value;
    }

    protected CommentEntity(Parcel in) {
        yType = in.readInt();
        updateTime = in.readString();
        action = in.readString();
        likeCount = in.readInt();
        likeStatus = in.readInt();
        extra = in.readString();
        userType = in.readInt();
        levelVisible = in.readInt() != 0;
        level = in.readInt();
        levelHighlighted = in.readInt() != 0;
        vip = in.readInt() != 0;
        vipMark = in.readInt() != 0;
        yearVip = in.readInt() != 0;
        starUser = in.readInt() != 0;
        targetId = in.readLong();
        author = (MsgAuthor) in.readSerializable();
        id = in.readString();
        userName = in.readString();
        content = in.readString();
        userId = in.readString();
        userPic = in.readString();
        like = (CommentLike) in.readSerializable();
        addTime = in.readString();
        specialChildId = in.readString();
        replyDeleted = in.readInt() != 0;
        replyCount = in.readInt();
        pContent = in.readString();
        expanded = in.readInt() != 0;
        replyContent = in.readString();
        userSex = in.readString();
        pUser = in.readString();
        status = in.readString();
        weight = in.readString();
        starVStatus = in.readInt();
        starVInfo = in.readString();
        replyUserName = in.readString();
        extraValue = in.readInt();
        replyId = in.readString();
        avatarUrl = in.readString();
        replyNum = in.readInt();
        starVipStatus = in.readInt();
        starVipAuthInfo = in.readString();
        code = in.readString();
        labelText = in.readString();
        webUrl = in.readString();
        extData = in.readString();
        flexoValue = in.readInt();
        musicStarVipStatus = in.readInt();
        bizUserFlag = in.readInt();
        intro = in.readString();
        isReply = in.readInt() != 0;
        replyUserId = in.readLong();
        resourceId = in.readString();
        commentId = in.readLong();
        replyName = in.readString();
        dynamicParam = in.readParcelable(DynamicParam.class.getClassLoader());
        userIntro = in.readString();
        labelColor = in.readString();
        labelBgColor = in.readInt();
        labelBorderColor = in.readString();
        labelIcon = in.readString();
        labelSize = in.readString();
        labelLink = in.readString();
        replyChanged = in.readInt() != 0;
        rcmdColor = in.readInt();
        rcmdColorName = in.readString();
        rcmdName = in.readString();
        rcmdUrl = in.readString();
        vType = in.readInt();
        vPic = in.readString();
        pid = in.readString();
        parentDeleted = in.readInt() != 0;
        parentContentDeleted = in.readInt() != 0;
        spt = in.readInt();
        statisticsId = in.readLong();
        vipType = in.readInt();
        userLevel = in.readInt();
        gender = in.readInt();
        vipLevel = in.readInt();
        musicPackType = in.readInt();
        avatarFrame = in.readInt();
        isHot = in.readInt() != 0;
        tmeStarVipStatus = in.readInt();
        bizStatusFlag = in.readInt();
        signature = in.readString();
        atUserName = in.readString();
        allDataEntry = in.readInt();
        ownerName = in.readString();
        avatarLabel = in.readInt() != 0;
        parsedContent = in.readString();
        displayContent = in.readString();
        typeId = in.readLong();
        extraInfo = in.readInt();
        extraData = in.readString();
        count = in.readInt();
        hash = in.readString();
        colorTags = (ArrayList<CommentColorTag>) in.readValue(CommentColorTag.class.getClassLoader());
        replies = (ArrayList<CommentReply>) in.readValue(CommentReply.class.getClassLoader());
        musicStory = (CmtMusicStory) in.readValue(CmtMusicStory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(yType);
        dest.writeString(updateTime);
        dest.writeString(action);
        dest.writeInt(likeCount);
        dest.writeInt(likeStatus);
        dest.writeString(extra);
        dest.writeInt(userType);
        dest.writeInt(levelVisible ? 1 : 0);
        dest.writeInt(level);
        dest.writeInt(levelHighlighted ? 1 : 0);
        dest.writeInt(vip ? 1 : 0);
        dest.writeInt(vipMark ? 1 : 0);
        dest.writeInt(yearVip ? 1 : 0);
        dest.writeInt(starUser ? 1 : 0);
        dest.writeLong(targetId);
        dest.writeSerializable(author);
        dest.writeString(id);
        dest.writeString(userName);
        dest.writeString(content);
        dest.writeString(userId);
        dest.writeString(userPic);
        dest.writeSerializable(like);
        dest.writeString(addTime);
        dest.writeString(specialChildId);
        dest.writeInt(replyDeleted ? 1 : 0);
        dest.writeInt(replyCount);
        dest.writeString(pContent);
        dest.writeInt(expanded ? 1 : 0);
        dest.writeString(replyContent);
        dest.writeString(userSex);
        dest.writeString(pUser);
        dest.writeString(status);
        dest.writeString(weight);
        dest.writeInt(starVStatus);
        dest.writeString(starVInfo);
        dest.writeString(replyUserName);
        dest.writeInt(extraValue);
        dest.writeString(replyId);
        dest.writeString(avatarUrl);
        dest.writeInt(replyNum);
        dest.writeInt(starVipStatus);
        dest.writeString(starVipAuthInfo);
        dest.writeString(code);
        dest.writeString(labelText);
        dest.writeString(webUrl);
        dest.writeString(extData);
        dest.writeInt(flexoValue);
        dest.writeInt(musicStarVipStatus);
        dest.writeInt(bizUserFlag);
        dest.writeString(intro);
        dest.writeInt(isReply ? 1 : 0);
        dest.writeLong(replyUserId);
        dest.writeString(resourceId);
        dest.writeLong(commentId);
        dest.writeString(replyName);
        dest.writeParcelable(dynamicParam, flags);
        dest.writeString(userIntro);
        dest.writeString(labelColor);
        dest.writeInt(labelBgColor);
        dest.writeString(labelBorderColor);
        dest.writeString(labelIcon);
        dest.writeString(labelSize);
        dest.writeString(labelLink);
        dest.writeInt(replyChanged ? 1 : 0);
        dest.writeInt(rcmdColor);
        dest.writeString(rcmdColorName);
        dest.writeString(rcmdName);
        dest.writeString(rcmdUrl);
        dest.writeInt(vType);
        dest.writeString(vPic);
        dest.writeString(pid);
        dest.writeInt(parentDeleted ? 1 : 0);
        dest.writeInt(parentContentDeleted ? 1 : 0);
        dest.writeInt(spt);
        dest.writeLong(statisticsId);
        dest.writeInt(vipType);
        dest.writeInt(userLevel);
        dest.writeInt(gender);
        dest.writeInt(vipLevel);
        dest.writeInt(musicPackType);
        dest.writeInt(avatarFrame);
        dest.writeInt(isHot ? 1 : 0);
        dest.writeInt(tmeStarVipStatus);
        dest.writeInt(bizStatusFlag);
        dest.writeString(signature);
        dest.writeString(atUserName);
        dest.writeInt(allDataEntry);
        dest.writeString(ownerName);
        dest.writeInt(avatarLabel ? 1 : 0);
        dest.writeString(parsedContent);
        dest.writeString(displayContent);
        dest.writeLong(typeId);
        dest.writeInt(extraInfo);
        dest.writeString(extraData);
        dest.writeInt(count);
        dest.writeString(hash);
        dest.writeValue(colorTags);
        dest.writeValue(replies);
        dest.writeValue(musicStory);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CommentEntity> CREATOR = new Parcelable.Creator<CommentEntity>() {
        @Override
        public CommentEntity createFromParcel(Parcel in) {
            return new CommentEntity(in);
        }

        @Override
        public CommentEntity[] newArray(int size) {
            return new CommentEntity[size];
        }
    };
}

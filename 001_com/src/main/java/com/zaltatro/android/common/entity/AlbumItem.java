package com.zaltatro.android.common.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class AlbumItem implements Serializable {
    private int recordType;
    private int updateState;

    private static final long serialVersionUID = 1L;

    public static final int TYPE_DEFAULT = 0;
    /** Recent-list types: a playlist (special) is 1, an album 2, as the history tabs map them. */
    public static final int TYPE_PLAYLIST = 1;
    public static final int TYPE_SPECIAL = TYPE_PLAYLIST;
    public static final int TYPE_ALBUM = 2;
    public static final int TYPE_BILL = 3;
    public static final int DEFAULT_TYPE = 0;
    public static final int DEFAULT_FLAG = 0;
    /** Value of the is_album column for an album row. */
    public static final int ALBUM_FLAG = 1;
    public static final int UPDATE_SATE_NO = 0;
    public static final int DEFAULT_RECORD_TYPE = 0;
    public static final int CATEGORY_DEFAULT = 0;
    public static final int DEFAULT_CATEGORY = CATEGORY_DEFAULT;

    private long userId;
    private int songCount;
    private int listId;
    private int albumId;
    private String albumName;
    private String singerName;
    private long singerId;
    private int specialId;
    private String name;
    private int sourceType;
    private String cover;
    private long playTime;
    private String imageUrl;
    private int privilege;
    private int listType;
    private String userName;
    private int flag;
    private long updateTime;
    private int type;
    private int listSource;
    private int count;
    private long time;
    private long creatorUserId;
    private long loginUserId;
    private int sourceId;
    private int source;
    private String creatorName;
    private String songName;
    private int category;
    private int subType;
    private long audioId;
    private String globalId;
    private String authorName;
    private int feeFlag;
    private String globalCollectionId;
    private String intro;
    private int operationType;
    private int originalSpecialId;
    private String specialTag;
    private int pageType;
    private int specialType;
    private String tag;
    private int id;
    private String listName;
    private int listCount;
    private String listImg;
    private long listUserId;
    private long lastPlayTime;
    private int isAlbum;
    private int musiclibId;
    private int privilegeFlag;
    private int playlistId;
    private int albumType;
    private String specialUser;
    private int collectionId;
    private long creatorId;
    private int remoteId;
    private int cloudListId;
    private int listCategory;
    private String extraInfo;
    private int entryType;
    private String listKey;
    private int billId;
    private int sourceListId;
    public int a;

    public int getListId() {
        return listId;
    }

    public long getUserId() {
        return userId;
    }

    public int getSpecialId() {
        return specialId;
    }

    public String getName() {
        return name;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getListType() {
        return listType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSource() {
        return source;
    }

    public int getIsAlbum() {
        return isAlbum;
    }

    public String getUserName() {
        return userName;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getEntryType() {
        return entryType;
    }

    /** The list owner's user id, which the recent-list table keeps as list_user_id. */
    public long getOwnerId() {
        return listUserId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public int getListSource() {
        return listSource;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public int getListCount() {
        return listCount;
    }

    public int getAlbumId() {
        return albumId;
    }

    /** The album id as text, or null when no album id is set. */
    public String getAlbumIdString() {
        return albumId != 0 ? String.valueOf(albumId) : null;
    }

    public long getSingerId() {
        return singerId;
    }

    /** The row's _id in the recent-list table. */
    public int getRowId() {
        return id;
    }

    public String getListKey() {
        return listKey;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getMusicLibId() {
        return musiclibId;
    }

    public String getListName() {
        return listName;
    }

    public long getListUserId() {
        return listUserId;
    }

    public String getListImg() {
        return listImg;
    }

    public long getLastPlayTime() {
        return lastPlayTime;
    }

    public String getGlobalId() {
        return globalId;
    }

    public int getMusiclibId() {
        return musiclibId;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public int getSongCount() {
        return songCount;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getType() {
        return type;
    }

    public void setUserId(long value) {
        this.userId = value;
    }

    public void setSongCount(int value) {
        this.songCount = value;
    }

    public void setListId(int value) {
        this.listId = value;
    }

    public void setAlbumId(int value) {
        this.albumId = value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setSingerName(String value) {
        this.singerName = value;
    }

    public void setSpecialId(int value) {
        this.specialId = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setCover(String value) {
        this.cover = value;
    }

    public void setPlayTime(long value) {
        this.playTime = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setPrivilege(int value) {
        this.privilege = value;
    }

    public void setListType(int value) {
        this.listType = value;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public void setFlag(int value) {
        this.flag = value;
    }

    public void setUpdateTime(long value) {
        this.updateTime = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setListSource(int value) {
        this.listSource = value;
    }

    public void setCount(int value) {
        this.count = value;
    }

    public void setTime(long value) {
        this.time = value;
    }

    public void setCreatorUserId(long value) {
        this.creatorUserId = value;
    }

    public void setLoginUserId(long value) {
        this.loginUserId = value;
    }

    public void setSourceId(int value) {
        this.sourceId = value;
    }

    public void setSource(int value) {
        this.source = value;
    }

    public void setCreatorName(String value) {
        this.creatorName = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setCategory(int value) {
        this.category = value;
    }

    public void setSubType(int value) {
        this.subType = value;
    }

    public void setAudioId(long value) {
        this.audioId = value;
    }

    public void setGlobalId(String value) {
        this.globalId = value;
    }

    public void setGlobalId(int value) {
        this.globalId = String.valueOf(value);
    }

    public void setAuthorName(String value) {
        this.authorName = value;
    }

    public void setFeeFlag(int value) {
        this.feeFlag = value;
    }

    public void setGlobalCollectionId(String value) {
        this.globalCollectionId = value;
    }

    public void setIntro(String value) {
        this.intro = value;
    }

    public void setOperationType(int value) {
        this.operationType = value;
    }

    public void setOriginalSpecialId(int value) {
        this.originalSpecialId = value;
    }

    public void setSpecialTag(String value) {
        this.specialTag = value;
    }

    public void setPageType(int value) {
        this.pageType = value;
    }

    public void setSpecialType(int value) {
        this.specialType = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setListName(String value) {
        this.listName = value;
    }

    public void setListCount(int value) {
        this.listCount = value;
    }

    public void setListImg(String value) {
        this.listImg = value;
    }

    public void setListUserId(long value) {
        this.listUserId = value;
    }

    public void setLastPlayTime(long value) {
        this.lastPlayTime = value;
    }

    public void setIsAlbum(int value) {
        this.isAlbum = value;
    }

    public void setMusiclibId(int value) {
        this.musiclibId = value;
    }

    public void setPrivilegeFlag(int value) {
        this.privilegeFlag = value;
    }

    public void setPlaylistId(int value) {
        this.playlistId = value;
    }

    public void setAlbumType(int value) {
        this.albumType = value;
    }

    public void setSpecialUser(String value) {
        this.specialUser = value;
    }

    public void setCollectionId(int value) {
        this.collectionId = value;
    }

    public void setCreatorId(long value) {
        this.creatorId = value;
    }

    public void setRemoteId(int value) {
        this.remoteId = value;
    }

    public void setCloudListId(int value) {
        this.cloudListId = value;
    }

    public void setListCategory(int value) {
        this.listCategory = value;
    }

    public void setExtraInfo(String value) {
        this.extraInfo = value;
    }

    public void setRecordType(int value) {
        this.recordType = value;
    }

    public void setUpdateState(int value) {
        this.updateState = value;
    }

    public void setBillId(int value) {
        this.billId = value;
    }

    public void setSourceListId(int value) {
        this.sourceListId = value;
    }

}

package com.zaltatro.android.common.entity;

import com.zaltatro.common.player.manager.IMedia;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity that holds and hands back its fields.
 */
public class Channel implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private String playState;
    private int fmType;
    private String name;
    private int fmId;
    private int classId;
    private String className;
    private int type;
    private String source;
    private String fmName;
    private String imgUrl;
    private String description;
    private String offset;
    private int position;
    private int sourceType;
    private boolean loadMoreFlag;
    private String addTime;
    private int id;
    private String radioKey;
    private boolean mainChannel;
    private String parentId;
    private String isNew;
    private String sourcePath;
    private int channelType;
    private String title;
    private int sortIndex;
    private String playingSongName;
    private String sourceTag;
    private String channelName;
    private String bannerUrl;
    private int heat;
    private String banner;
    private String onlineUser;
    private int index;
    private int total;
    private ArrayList<KGSong> songs;
    private int recommendType;
    private String recordFlag;
    private int radioType;
    private String playingName;
    private int iconRes;
    private String tag;
    private int listId;
    private int listType;
    private String imageUrl;
    private int status;
    private int foldState;
    private boolean available;
    private String onlineCount;
    private String onlineUsers;
    private int pageIndex;
    private boolean pinned;
    private boolean play;
    private int fmOrder;
    private int history;
    private String value1;
    private String value2;
    private String value3;
    private int online;
    private int recordCount;
    private int currentChannelAudio;
    private String hashValue;
    private String m4aUrl;
    private String displayName;
    private String trackName;
    private String artistName;
    private String extName;
    private String duration;
    private String bitrate;
    private int m4aSize;
    private int size;
    private String m4aHash;
    private int size320;
    private String hash320;
    private String playStatus;
    private String listenCount;
    private String audienceText;
    private String listenerCount;
    private long date;
    private int subType;
    private int fmIndex;
    private transient IMedia.SourceBox sourceBox;
    private int coverResId;
    private boolean playFirst;
    private String sourceName;

    /** The server's fmid, the same value as getFmId. */
    public int getChannelId() {
        return fmId;
    }

    public int getFmType() {
        return fmType;
    }

    public ArrayList<KGSong> getSongs() {
        return songs;
    }

    public int getFmId() {
        return fmId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getName() {
        return name;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getClassName() {
        return className;
    }

    public int getClassId() {
        return classId;
    }

    public String getParentId() {
        return parentId;
    }

    /** The row's section as the list sets it (setSourceType): 1 marks a history row. */
    public int getItemType() {
        return sourceType;
    }

    public String getFmName() {
        return fmName;
    }

    public String getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getOffset() {
        return offset;
    }

    public long getDate() {
        return date;
    }

    public int getSubType() {
        return subType;
    }

    public int getFmIndex() {
        return fmIndex;
    }

    public int getChannelPos() {
        return position;
    }

    public int getId() {
        return id;
    }

    public boolean isLoadMoreItem() {
        return loadMoreFlag;
    }

    public String getPlayState() {
        return playState;
    }

    /** The songs fetched for the channel, the first of which plays. */
    public ArrayList<KGSong> getPlaySongs() {
        return songs;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public String getRadioKey() {
        return radioKey;
    }

    public int getFmid() {
        return fmId;
    }

    public int getFmtype() {
        return fmType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDescription() {
        return description;
    }

    /** The box is not serialized; a deserialized channel starts with an empty one. */
    public IMedia.SourceBox getSourceBox() {
        if (sourceBox == null) {
            sourceBox = new IMedia.SourceBox();
        }
        return sourceBox;
    }

    public int getCoverResId() {
        return coverResId;
    }

    public String getListenCount() {
        return listenCount;
    }

    public String getAudienceText() {
        return audienceText;
    }

    public String getListenerCount() {
        return listenerCount;
    }

    public int getLoadedPage() {
        return pageIndex;
    }

    public boolean isPlayFirst() {
        return playFirst;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSingerName() {
        return artistName;
    }

    public String getOnlineUser() {
        return onlineUser;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getAddTime() {
        return addTime;
    }

    public boolean isPlay() {
        return play;
    }

    public int getFmOrder() {
        return fmOrder;
    }

    public int getHistory() {
        return history;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public String getValue3() {
        return value3;
    }

    public int getOnline() {
        return online;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public int getCurrentChannelAudio() {
        return currentChannelAudio;
    }

    public String getHashValue() {
        return hashValue;
    }

    public String getM4aUrl() {
        return m4aUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getExtName() {
        return extName;
    }

    public String getDuration() {
        return duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public int getM4aSize() {
        return m4aSize;
    }

    public int getSize() {
        return size;
    }

    public String getM4aHash() {
        return m4aHash;
    }

    public int getSize320() {
        return size320;
    }

    public String getHash320() {
        return hash320;
    }

    public String getPlayStatus() {
        return playStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageResource() {
        return iconRes;
    }

    public String getChannelTitle() {
        return title;
    }

    public void setPlayState(String value) {
        this.playState = value;
    }

    public void setFmType(int value) {
        this.fmType = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setFmId(int value) {
        this.fmId = value;
    }

    public void setClassId(int value) {
        this.classId = value;
    }

    public void setClassName(String value) {
        this.className = value;
    }

    public void setChannelId(int value) {
        this.fmId = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setSource(String value) {
        this.source = value;
    }

    public void setFmName(String value) {
        this.fmName = value;
    }

    public void setImgUrl(String value) {
        this.imgUrl = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public void setDescription(int value) {
        this.description = String.valueOf(value);
    }

    public void setOffset(String value) {
        this.offset = value;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public void setSourceType(int value) {
        this.sourceType = value;
    }

    public void setLoadMoreFlag(boolean value) {
        this.loadMoreFlag = value;
    }

    public void setAddTime(String value) {
        this.addTime = value;
    }

    public void setId(int value) {
        this.id = value;
    }

    public void setRadioKey(String value) {
        this.radioKey = value;
    }

    public void setMainChannel(boolean value) {
        this.mainChannel = value;
    }

    public void setParentId(String value) {
        this.parentId = value;
    }

    public void setIsNew(String value) {
        this.isNew = value;
    }

    public void setSourcePath(String value) {
        this.sourcePath = value;
    }

    public void setChannelType(int value) {
        this.channelType = value;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    public void setSortIndex(int value) {
        this.sortIndex = value;
    }

    public void setPlayingSongName(String value) {
        this.playingSongName = value;
    }

    public void setSourceTag(String value) {
        this.sourceTag = value;
    }

    public void setChannelName(String value) {
        this.channelName = value;
    }

    public void setBannerUrl(String value) {
        this.bannerUrl = value;
    }

    public void setHeat(int value) {
        this.heat = value;
    }

    public void setBanner(String value) {
        this.banner = value;
    }

    public void setOnlineUser(String value) {
        this.onlineUser = value;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setTotal(int value) {
        this.total = value;
    }

    public void setSongs(ArrayList<KGSong> value) {
        this.songs = value;
    }

    public void setRecommendType(int value) {
        this.recommendType = value;
    }

    public void setRecordFlag(String value) {
        this.recordFlag = value;
    }

    public void setRadioType(int value) {
        this.radioType = value;
    }

    public void setPlayingName(String value) {
        this.playingName = value;
    }

    public void setIconRes(int value) {
        this.iconRes = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setListId(int value) {
        this.listId = value;
    }

    public void setListType(int value) {
        this.listType = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setFoldState(int value) {
        this.foldState = value;
    }

    public void setAvailable(boolean value) {
        this.available = value;
    }

    public void setOnlineCount(String value) {
        this.onlineCount = value;
    }

    public void setOnlineUsers(String value) {
        this.onlineUsers = value;
    }

    public void setFmid(int value) {
        this.fmId = value;
    }

    public void setPageIndex(int value) {
        this.pageIndex = value;
    }

    public void setPinned(boolean value) {
        this.pinned = value;
    }

    public void setPlay(boolean value) {
        this.play = value;
    }

    public void setFmOrder(int value) {
        this.fmOrder = value;
    }

    public void setHistory(int value) {
        this.history = value;
    }

    public void setValue1(String value) {
        this.value1 = value;
    }

    public void setValue2(String value) {
        this.value2 = value;
    }

    public void setValue3(String value) {
        this.value3 = value;
    }

    public void setOnline(int value) {
        this.online = value;
    }

    public void setRecordCount(int value) {
        this.recordCount = value;
    }

    public void setCurrentChannelAudio(int value) {
        this.currentChannelAudio = value;
    }

    public void setHashValue(String value) {
        this.hashValue = value;
    }

    public void setM4aUrl(String value) {
        this.m4aUrl = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setTrackName(String value) {
        this.trackName = value;
    }

    public void setArtistName(String value) {
        this.artistName = value;
    }

    public void setExtName(String value) {
        this.extName = value;
    }

    public void setDuration(String value) {
        this.duration = value;
    }

    public void setBitrate(String value) {
        this.bitrate = value;
    }

    public void setM4aSize(int value) {
        this.m4aSize = value;
    }

    public void setSize(int value) {
        this.size = value;
    }

    public void setM4aHash(String value) {
        this.m4aHash = value;
    }

    public void setSize320(int value) {
        this.size320 = value;
    }

    public void setHash320(String value) {
        this.hash320 = value;
    }

    public void setPlayStatus(String value) {
        this.playStatus = value;
    }

    public void setListenCount(String value) {
        this.listenCount = value;
    }

    public void setAudienceText(String value) {
        this.audienceText = value;
    }

    public void setListenerCount(String value) {
        this.listenerCount = value;
    }

    /** A shallow copy: the copy shares this channel's song list. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

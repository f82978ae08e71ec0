/*
 * Holds one ad's display, link, game and opened-content values as independent fields behind plain
 * getters and setters, with no behaviour of its own. AdEntity holds one of these, and its getKey
 * reads adKey from it.
 */
package com.zaltatro.android.common.entity;

/**
 * Plain holder for ad display data, as AdvertiseHomeProtocol reads it from an ad's "extra" JSON
 * (the key each field comes from is noted where it differs from the name) and as a splash fills it.
 * No setter validates, and no field is derived from another.
 */
public class AdInfo {
    /**
     * Every field is 0 or null until its setter runs, and each getter returns the stored value
     * unchanged.
     */
    private int adInfoId;
    private int width;
    private int height;
    /**
     * imageUrl, clickUrl, jumpUrl, shareUrl and listImageUrl are separate fields; none is derived
     * from another or falls back to another.
     */
    private String imageUrl;
    private String clickUrl;
    private int showType;
    /**
     * text, description, desc and name are four separate strings; setting one leaves the others
     * unchanged.
     */
    private String text;
    /**
     * A long, unlike the other numbers here. No method in this class compares it with the clock,
     * so its unit is whatever the caller stores.
     */
    private long expireTime;
    private int duration;
    private String jumpUrl;
    private String shareUrl;
    /**
     * displayCount and maxShowCount are stored apart; nothing here compares them or counts shows,
     * so any limit is the caller's to keep.
     */
    private int displayCount;
    private String sourceName;
    private String description;
    private int priority;
    private String resourcePath;
    /**
     * AdEntity.getKey returns this value when it is non-empty; a null or "" value makes the ad's
     * key "ad".
     */
    private String adKey;
    private int maxShowCount;
    private String extraData;
    private int status;

    /** subtype: which page a click opens (0 special, 1 album, 2 singer, 3 radio, 4 rank, ...) */
    private int type;
    /** srcid: the id of what it opens */
    private int id;
    /** srctype: the type of what it opens */
    private int sourceType;
    private String name;
    private String singerName;
    private int singerId;
    private String desc;
    /** suid: the owner of a special */
    private long userId;
    /** slid */
    private int listId;
    /** thumbnail */
    private String listImageUrl;
    /**
     * gameType, gamePageId and gameTitle are plain values; nothing in this class links them to
     * actionId or type.
     */
    private int gameType;
    private int gamePageId;
    private String gameTitle;
    /** the action a game ad dispatches; only a splash sets it */
    private int actionId;

    public int getAdInfoId() {
        return adInfoId;
    }

    public void setAdInfoId(int adInfoId) {
        this.adInfoId = adInfoId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMaxShowCount() {
        return maxShowCount;
    }

    public void setMaxShowCount(int maxShowCount) {
        this.maxShowCount = maxShowCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        // No trimming or check is done. A key made only of spaces is non-empty, so AdEntity.getKey
        // will use it as the key.
        this.adKey = adKey;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public int getSingerId() {
        return singerId;
    }

    public void setSingerId(int singerId) {
        this.singerId = singerId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getListId() {
        return listId;
    }

    public void setListId(int listId) {
        this.listId = listId;
    }

    public String getListImageUrl() {
        return listImageUrl;
    }

    public void setListImageUrl(String listImageUrl) {
        this.listImageUrl = listImageUrl;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public int getGamePageId() {
        return gamePageId;
    }

    public void setGamePageId(int gamePageId) {
        this.gamePageId = gamePageId;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}

package com.zaltatro.android.common.entity;

/**
 * Plain holder for ad display data, as AdvertiseHomeProtocol reads it from an ad's "extra" JSON
 * (the key each field comes from is noted where it differs from the name) and as a splash fills it.
 * No setter validates, and no field is derived from another.
 */
public class AdInfo {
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
    /** bannerurl */
    private String imageUrl;
    /** suid: the owner of a special */
    private long userId;
    /** slid */
    private int listId;
    /** thumbnail */
    private String listImageUrl;
    /** kuqun_id */
    private int status;
    /** kanchangid */
    private int displayCount;
    private int gameType;
    private int gamePageId;
    private String gameTitle;
    /** admaster: the exposure-monitor url that AdvertiseStatisticsCache reports */
    private String description;
    /** img */
    private String resourcePath;
    /** bztag */
    private String adKey;
    /** first_title */
    private String extraData;
    /** the action a game ad dispatches; only a splash sets it */
    private int actionId;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * A null or empty key makes AdEntity.getKey return "ad" instead.
     */
    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }
}

/*
 * Ringtone model that holds local file data, server data, colour ring back tone data and list UI
 * flags, and can be sent either as a Parcelable or as Serializable. writeToParcel and the CREATOR
 * must keep the same field order. getPlayPath picks the source to play, and toColorSetting turns a
 * ringtone into a ColorRingtoneSetting. The boxed Boolean flags are read through getters that
 * treat null as false.
 */
package com.zaltatro.common.module.ringtone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Only title, filePath, artist, album, uri, packageName, category, sortOrder, fileName and type,
 * then id, url, hash, diyId, extraInfo, playState, downloadState, colorType and colorToneSource go
 * through a parcel. The flags come back with their constructor defaults. getName/setName read and
 * write the title.
 */
public class Ringtone implements Parcelable, Serializable {
    /**
     * The Parcelable framework finds this public static field by name to rebuild instances.
     * newArray creates correctly typed arrays when a list of ringtones is unparcelled.
     */
    public static final Creator<Ringtone> CREATOR = new Creator<Ringtone>() {
        @Override
        public Ringtone createFromParcel(Parcel source) {
            return readRingtone(source);
        }

        @Override
        public Ringtone[] newArray(int size) {
            return newRingtoneArray(size);
        }

        // Must read in exactly the order writeToParcel writes: ten local values, then the server
        // values. A field added on one side without a matching change at the same position on the
        // other shifts every later read.
        public Ringtone readRingtone(Parcel parcel) {
            Ringtone ringtone = new Ringtone();
            ringtone.title = parcel.readString();
            ringtone.filePath = parcel.readString();
            ringtone.artist = parcel.readString();
            ringtone.album = parcel.readString();
            ringtone.uri = parcel.readString();
            ringtone.packageName = parcel.readString();
            ringtone.category = parcel.readString();
            ringtone.sortOrder = parcel.readInt();
            ringtone.fileName = parcel.readString();
            ringtone.type = parcel.readInt();
            // Server-side fields follow the local ones, in the same order as writeToParcel.
            ringtone.id = parcel.readString();
            ringtone.url = parcel.readString();
            ringtone.hash = parcel.readString();
            ringtone.diyId = parcel.readString();
            ringtone.extraInfo = parcel.readString();
            ringtone.playState = parcel.readInt();
            ringtone.downloadState = parcel.readInt();
            ringtone.colorType = parcel.readInt();
            ringtone.colorToneSource = parcel.readInt();
            return ringtone;
        }

        public Ringtone[] newRingtoneArray(int size) {
            return new Ringtone[size];
        }
    };
    /** Passed as the file flag when a ringtone saved as a .kgm file is deleted. */
    public static final int SAVE_AS_KGM = 1;
    public static final int SAVE_AS_MP3 = 0;
    /** Server id of the ringtone (also used as the colour ring back tone id). */
    private String id;
    /**
     * Last fallback in getPlayPath, used when both playPath and filePath are null or empty.
     */
    private String url;
    /** Source the player uses; set to the file path once the ringtone is on disk. */
    private String playPath;
    private String hash;
    private String diyId;
    private String extraInfo;
    /** Address of the colour ring back tone that the carrier set from this ringtone. */
    private String colorUrl;
    /** 0 idle, 1 loading, 2 playing, 4 paused, 5 buffering, 6 reset to default. */
    private int playState;
    private int downloadState;
    private int downloadFlag;
    private int sourceType;
    private int colorType;
    private int colorToneSource;
    private int hotTag;
    private int tagType;
    private int position;
    private int operationType;
    private int useState;
    private boolean expanded;
    private boolean applying;
    private boolean call;
    private boolean notification;
    private boolean alarm;
    private String album;
    private String artist;
    private String category;
    private String fileName;
    /**
     * Second choice in getPlayPath. An empty string counts as missing there.
     */
    private String filePath;
    /**
     * Boxed so the value can be null. isHidden, like isDefault and isFavorite, treats null as
     * false.
     */
    private Boolean hidden;
    private Boolean locked;
    private String packageName;
    private String uri;
    private int type;
    private String title;
    private final boolean system;
    private boolean selected = false;
    private boolean enabled;
    private Boolean defaultFlag;
    private Boolean favorite;
    private int sortOrder;
    private boolean visible;

    /**
     * The boxed flags start as FALSE rather than null, and visible starts true. The CREATOR builds
     * on this constructor, so unparcelled objects get the same defaults.
     */
    public Ringtone() {
        this.system = false;
        this.enabled = false;
        this.hidden = Boolean.valueOf(false);
        this.locked = Boolean.valueOf(false);
        this.defaultFlag = Boolean.valueOf(false);
        this.favorite = Boolean.valueOf(false);
        this.visible = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings may be null. Parcel.writeString accepts null, and readString returns it again on the
     * other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.filePath);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.uri);
        dest.writeString(this.packageName);
        dest.writeString(this.category);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.fileName);
        dest.writeInt(this.type);
        dest.writeString(this.id);
        dest.writeString(this.url);
        dest.writeString(this.hash);
        dest.writeString(this.diyId);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.playState);
        dest.writeInt(this.downloadState);
        dest.writeInt(this.colorType);
        dest.writeInt(this.colorToneSource);
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getDiyId() {
        return diyId;
    }

    public void setDiyId(String diyId) {
        this.diyId = diyId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getColorUrl() {
        return colorUrl;
    }

    public void setColorUrl(String colorUrl) {
        this.colorUrl = colorUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public int getColorToneSource() {
        return colorToneSource;
    }

    public void setColorToneSource(int colorToneSource) {
        this.colorToneSource = colorToneSource;
    }

    public int getHotTag() {
        return hotTag;
    }

    public void setHotTag(int hotTag) {
        this.hotTag = hotTag;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setApplying(boolean applying) {
        this.applying = applying;
    }

    public boolean isCall() {
        return call;
    }

    public void setCall(boolean call) {
        this.call = call;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public boolean isAlarm() {
        return alarm;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The explicit play path when one was set, else the file path, else the URL.
     */
    public String getPlayPath() {
        // An empty string counts as unset, so setPlayPath("") falls through to filePath. Example:
        // playPath "", filePath "/a.mp3" and url set gives "/a.mp3". With both empty, url is
        // returned as it stands, null included.
        if (playPath != null && playPath.length() > 0) {
            return playPath;
        }
        if (filePath != null && filePath.length() > 0) {
            return filePath;
        }
        return url;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public boolean isFavorite() {
        // Null-safe unboxing: a null field returns false instead of throwing on auto-unboxing.
        return favorite != null && favorite;
    }

    public boolean isHidden() {
        return hidden != null && hidden;
    }

    public void setHidden(boolean hidden) {
        // Stores the boxed value, so isHidden never sees null after this setter runs.
        this.hidden = Boolean.valueOf(hidden);
    }

    public boolean isDefault() {
        return defaultFlag != null && defaultFlag;
    }

    /**
     * The ringtone as the default colour ring back tone setting: its id and name, marked default
     * and set (status 1).
     */
    public static ColorRingtoneSetting toColorSetting(Ringtone ringtone) {
        // Reads only the id and name. The ringtone must be non-null, or getId throws
        // NullPointerException.
        ColorRingtoneSetting setting = new ColorRingtoneSetting();
        setting.setId(ringtone.getId());
        setting.setName(ringtone.getName());
        setting.setDefault(true);
        setting.setStatus(1);
        return setting;
    }
}

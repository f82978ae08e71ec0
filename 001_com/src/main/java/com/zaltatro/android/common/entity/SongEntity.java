package com.zaltatro.android.common.entity;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * Entity that holds and hands back its fields.
 */
public class SongEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int nameCharType;
    private String displayName;
    private String publishDate;
    private long albumId;
    private int matchState;
    private String name;
    private int type;
    private String albumName;
    private long songId;
    private long id;
    private String path;
    private String songName;
    private String albumPinyin;
    private String albumPinyinSimple;
    private String albumDigit;
    private String albumDigitSimple;
    private String singerPinyin;
    private String singerPinyinSimple;
    private String singerDigit;
    private String singerDigitSimple;
    private String artistName;
    private int artistCharType;
    private String fileName;
    private String sizableCover;
    private String authorName;
    private String singer;
    private String cover;
    private String coverUrl;
    private long addTime;
    private long modifyTime;
    private String publishTime;
    private String albumIcon;
    private long oid;
    private long orid;
    private String imageUrl;
    private int songCount;
    private String artistAlias;
    private String artistAliasPinyin;
    private long listId;
    private long listUserId;
    private long mixId;
    private String hash;
    private String key;
    private String hashValue;
    private String label;

    public String getName() {
        return name;
    }

    public String getFolderPath() {
        return path;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getSongCount() {
        return songCount;
    }

    public long getId() {
        return id;
    }

    /** The singer the DAO fills (album rows: the album artist). */
    public String getSingerName() {
        return singer;
    }

    public String getArtistName() {
        return artistName;
    }

    /** The entry's value: the singer name, or the folder path the folder rows key on. */
    public String getValue() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getNameCharType() {
        return nameCharType;
    }

    public String getTitle() {
        return name;
    }

    public String getSingerPinyin() {
        return singerPinyin;
    }

    public String getFolderName() {
        return displayName;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The pinyin of the name (album rows). */
    public String getNamePinyin() {
        return albumPinyin;
    }

    public String getSinger() {
        return singer;
    }

    public int getType() {
        return type;
    }

    /** The song row id the album match writes back to. */
    public long getLocalId() {
        return songId;
    }

    public String getArtistPinyin() {
        return singerPinyin;
    }

    public String getPath() {
        return path;
    }

    /** The singer name as keypad digits. */
    public String getPinyinDigits() {
        return singerDigit;
    }

    /** The singer initials as keypad digits. */
    public String getPinyinInitialDigits() {
        return singerDigitSimple;
    }

    /** The singer name's pinyin (singer rows). */
    public String getPinyin() {
        return singerPinyin;
    }

    public String getPinyinInitials() {
        return singerPinyinSimple;
    }

    public String getArtistAlias() {
        return artistAlias;
    }

    public String getArtistAliasPinyin() {
        return artistAliasPinyin;
    }

    public String getAlbumPinyin() {
        return albumPinyin;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public long getListId() {
        return listId;
    }

    public long getListUserId() {
        return listUserId;
    }

    public long getMixId() {
        return mixId;
    }

    public int getArtistCharType() {
        return artistCharType;
    }

    public String getHash() {
        return hash;
    }

    public int getNameLetterType() {
        return nameCharType;
    }

    public String getNameInitials() {
        return albumPinyinSimple;
    }

    public String getSingerInitials() {
        return singerPinyinSimple;
    }

    public String getKey() {
        return key;
    }

    public String getArtistPinyinShort() {
        return singerPinyinSimple;
    }

    /** The folder path as the DAO keys it (not trimmed of /mnt). */
    public String getDataUri() {
        return name;
    }

    /** The number of songs the classification counted: the song count. */
    public Integer getCount() {
        return songCount;
    }

    /** The number of songs the classification counted: the song count. */
    public int getTrackCount() {
        return songCount;
    }

    public String getHashValue() {
        return hashValue;
    }

    public String getLabel() {
        return label;
    }

    /** The folder's own name. */
    public String getDirName() {
        return displayName;
    }

    public int getMatchStatus() {
        return matchState;
    }

    public int getSingerLetterType() {
        return artistCharType;
    }

    public String getNameInitialsKey() {
        return albumPinyinSimple;
    }

    public String getNamePinyinKey() {
        return albumPinyin;
    }

    public String getSingerInitialsKey() {
        return singerPinyinSimple;
    }

    public String getSingerPinyinKey() {
        return singerPinyin;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSizableCover() {
        return sizableCover;
    }

    /** The folder path as the DAO keys it. */
    public String getFolderKey() {
        return name;
    }

    /** The folder path as the DAO keys it: the songs' parent path. */
    public String getParentPath() {
        return name;
    }

    public String getAlbumPinyinSimple() {
        return albumPinyinSimple;
    }

    public String getAlbumDigit() {
        return albumDigit;
    }

    public String getAlbumDigitSimple() {
        return albumDigitSimple;
    }

    public void setNameCharType(int value) {
        this.nameCharType = value;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public void setPublishDate(String value) {
        this.publishDate = value;
    }

    public void setAlbumId(long value) {
        this.albumId = value;
    }

    public void setMatchState(int value) {
        this.matchState = value;
    }

    public void setName(String value) {
        this.name = value;
    }

    public void setType(int value) {
        this.type = value;
    }

    public void setAlbumName(String value) {
        this.albumName = value;
    }

    public void setSongId(long value) {
        this.songId = value;
    }

    public void setCount(Integer value) {
        this.songCount = value;
    }

    public void setId(long value) {
        this.id = value;
    }

    public void setPath(String value) {
        this.path = value;
    }

    /** The folder that holds the song, read back by getFolderPath. */
    public void setFolderPath(String value) {
        this.path = value;
    }

    public void setSongName(String value) {
        this.songName = value;
    }

    public void setAlbumPinyin(String value) {
        this.albumPinyin = value;
    }

    public void setAlbumPinyinSimple(String value) {
        this.albumPinyinSimple = value;
    }

    public void setAlbumDigit(String value) {
        this.albumDigit = value;
    }

    public void setAlbumDigitSimple(String value) {
        this.albumDigitSimple = value;
    }

    public void setSingerPinyin(String value) {
        this.singerPinyin = value;
    }

    public void setSingerPinyinSimple(String value) {
        this.singerPinyinSimple = value;
    }

    public void setSingerDigit(String value) {
        this.singerDigit = value;
    }

    public void setSingerDigitSimple(String value) {
        this.singerDigitSimple = value;
    }

    public void setArtistName(String value) {
        this.artistName = value;
    }

    public void setArtistCharType(int value) {
        this.artistCharType = value;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setSizableCover(String value) {
        this.sizableCover = value;
    }

    public void setAuthorName(String value) {
        this.authorName = value;
    }

    public void setSinger(String value) {
        this.singer = value;
    }

    public void setCover(String value) {
        this.cover = value;
    }

    public String getCover() {
        return cover;
    }

    public void setCoverUrl(String value) {
        this.coverUrl = value;
    }

    public void setAddTime(long value) {
        this.addTime = value;
    }

    public void setModifyTime(long value) {
        this.modifyTime = value;
    }

    public void setPublishTime(String value) {
        this.publishTime = value;
    }

    public void setAlbumIcon(String value) {
        this.albumIcon = value;
    }

    public void setOid(long value) {
        this.oid = value;
    }

    public void setOrid(long value) {
        this.orid = value;
    }

    public void setImageUrl(String value) {
        this.imageUrl = value;
    }

    public void setSongCount(int value) {
        this.songCount = value;
    }

    /** Orders entries by display name as Chinese text is sorted (pinyin order); a missing name is empty. */
    public int compareWith(SongEntity other) {
        String name1 = displayName == null ? "" : displayName;
        String name2 = other.displayName == null ? "" : other.displayName;
        return Collator.getInstance(Locale.CHINA).compare(name1, name2);
    }
}

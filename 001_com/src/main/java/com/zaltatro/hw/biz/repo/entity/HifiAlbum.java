/*
 * Describes one album as a mutable bean whose snake_case fields are filled through setters or by
 * the static convertToAlbum overloads. Beyond plain accessors, it derives a display author name, a
 * cover URL with its size placeholder resolved, and two yes/no checks on bits of privilege. Both
 * convertToAlbum overloads copy the same eight fields from a record, leaving every other field at
 * its default. Equality depends on album id and name alone.
 */
package com.zaltatro.hw.biz.repo.entity;

import android.text.TextUtils;

import com.zaltatro.android.mymusic.model.AuthorInfo;

import java.util.List;
import java.util.Objects;

public class HifiAlbum {
    /**
     * Bits 0 to 3 of privilege, tested by hasListenPrivilege and hasDownloadPrivilege.
     */
    private static final int LISTEN_ALLOW_MASK = 1;
    private static final int LISTEN_ASK_MASK = 1 << 1;
    private static final int DOWNLOAD_ALLOW_MASK = 1 << 2;
    private static final int DOWNLOAD_ASK_MASK = 1 << 3;

    private int album_id;
    private String album_name;
    /**
     * May hold a "{size}" placeholder, which getCoverUrl rewrites in this field itself.
     */
    private String cover;
    private String sizableCover;
    private String intro;
    /**
     * Boxed, so it stays null until set, and convertToAlbum never sets it.
     */
    private Float grade;
    private String publish_date;
    private String publish_company;
    private int quality;
    private int singerid;
    private String singername;
    private int is_publish;
    private int the_first;
    /**
     * Bit field matched against the masks above; 0 makes both privilege checks true.
     */
    private int privilege;
    private int old_hide;
    private int language_id;
    private int heat;
    private String title;
    private int author_id;
    private int audioTotal;
    private long albumAudiosTimelength;
    private String rankName; //榜单名称
    private int category;
    private String author_name;
    private String language; //语言
    private String fromTime;
    String type;
    /**
     * 等级
     */
    private int level;
    private List<AlbumDisplayTag> albumDisplayTags;
    private String shortIntroV2;

    private List<AuthorInfo> authors; //多歌手信息接口字段。

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public List<AlbumDisplayTag> getAlbumDisplayTags() {
        return albumDisplayTags;
    }

    public void setAlbumDisplayTags(List<AlbumDisplayTag> albumDisplayTags) {
        this.albumDisplayTags = albumDisplayTags;
    }

    public String getShortIntroV2() {
        return shortIntroV2;
    }

    public void setShortIntroV2(String shortIntroV2) {
        this.shortIntroV2 = shortIntroV2;
    }

    public int getAudioTotal() {
        return audioTotal;
    }

    public void setAudioTotal(int audioTotal) {
        this.audioTotal = audioTotal;
    }

    public long getAlbumAudiosTimelength() {
        return albumAudiosTimelength;
    }

    public void setAlbumAudiosTimelength(long albumAudiosTimelength) {
        this.albumAudiosTimelength = albumAudiosTimelength;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public int getLanguage_id() {
        return language_id;
    }

    public void setLanguage_id(int language_id) {
        this.language_id = language_id;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSizableCover() {
        return sizableCover;
    }

    public void setSizableCover(String sizableCover) {
        this.sizableCover = sizableCover;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public Float getGrade() {
        return grade;
    }

    public void setGrade(Float grade) {
        this.grade = grade;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getPublish_company() {
        return publish_company;
    }

    public void setPublish_company(String publish_company) {
        this.publish_company = publish_company;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getSingerid() {
        return singerid;
    }

    public void setSingerid(int singerid) {
        this.singerid = singerid;
    }

    public String getSingername() {
        return singername;
    }

    public void setSingername(String singername) {
        this.singername = singername;
    }

    public int getIs_publish() {
        return is_publish;
    }

    public void setIs_publish(int is_publish) {
        this.is_publish = is_publish;
    }

    public int getThe_first() {
        return the_first;
    }

    public void setThe_first(int the_first) {
        this.the_first = the_first;
    }

    public int getPrivilege() {
        return privilege;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public int getOld_hide() {
        return old_hide;
    }

    public void setOld_hide(int old_hide) {
        this.old_hide = old_hide;
    }

    public List<AuthorInfo> getAuthors() {
        return authors;
    }

    /**
     * Prefers the first entry of the multi-author list and falls back to author_name when that
     * list is null or empty; other entries are ignored.
     */
    public String getAuthorName() {
        if (authors != null && authors.size() > 0) {
            return authors.get(0).authorName;
        }

        return author_name;
    }

    public void setAuthors(List<AuthorInfo> authors) {
        this.authors = authors;
    }

    /**
     * Returns null for a null or empty cover, and returns the cover unchanged when it has no
     * placeholder.
     */
    public String getCoverUrl() {
        if (TextUtils.isEmpty(cover)) {
            return null;
        }

        // Example: "abcdefgh_{size}.jpg" becomes "abcdefgh_480.jpg", and the result is the prefix
        // constant, then "480abcdefgh/abcdefgh_480.jpg". Because the field loses its placeholder,
        // a later call takes the last branch and returns the cover without the prefix.
        if (cover.contains("{size}")) {
            // the size placeholder is replaced in the stored cover itself
            cover = cover.replace("{size}", "480");
            // A cover that already contains the prefix is returned as is, so the prefix is not
            // added twice.
            if (cover.contains(ViperDiscoveryContent.stdMusicImageUrl)) {
                return cover;
            }
            // The first eight characters of the cover become a path segment; a cover shorter than
            // eight characters makes substring throw StringIndexOutOfBoundsException.
            return ViperDiscoveryContent.stdMusicImageUrl + "480" + cover.substring(0, 8) + "/" + cover;
        }

        return cover;
    }

    /**
     * True only when bits 2 and 3 of privilege are both clear. For example, privilege 5 has bit 2
     * set, so this returns false, while privilege 3 returns true.
     */
    public boolean hasListenPrivilege() {
        return ((privilege & DOWNLOAD_ASK_MASK) >> 3) == 0 && ((privilege & DOWNLOAD_ALLOW_MASK) >> 2) == 0;
    }

    /**
     * True only when bits 0 and 1 of privilege are both clear. For example, privilege 4 returns
     * true and privilege 2 returns false.
     */
    public boolean hasDownloadPrivilege() {
        return ((privilege & LISTEN_ASK_MASK) >> 1) == 0 && (privilege & LISTEN_ALLOW_MASK) == 0;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a HifiAlbum.
     * Cover, privilege and every other field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        HifiAlbum album = (HifiAlbum) o;
        // Objects.equals lets two null names match. For the int id, it boxes both values and
        // compares them by value.
        return Objects.equals(this.album_id, album.album_id)
                && Objects.equals(this.album_name, album.album_name);
    }

    /**
     * Copies id, name, publish time, singer name and id, intro, image URL and privilege. The image
     * URL goes into cover, so getCoverUrl later resolves any placeholder in it. A null record
     * throws NullPointerException on the first field read.
     */
    public static HifiAlbum convertToAlbum(HiFiRepoRecommHiResAlbum data) {
        HifiAlbum album = new HifiAlbum();
        album.setAlbum_id(data.albumId);
        album.setAlbum_name(data.albumName);
        album.setPublish_date(data.publishTime);
        album.setSingername(data.singerName);
        album.setSingerid(data.singerId);
        album.setIntro(data.intro);
        album.setCover(data.imgUrl);
        album.setPrivilege(data.privilege);
        return album;
    }

    /**
     * Performs the same eight-field copy as the overload above, for the other record type.
     */
    public static HifiAlbum convertToAlbum(HiFiRepoRecommBestAlbum data) {
        HifiAlbum album = new HifiAlbum();
        album.setAlbum_id(data.albumId);
        album.setAlbum_name(data.albumName);
        album.setPublish_date(data.publishTime);
        album.setSingername(data.singerName);
        album.setSingerid(data.singerId);
        album.setIntro(data.intro);
        album.setCover(data.imgUrl);
        album.setPrivilege(data.privilege);
        return album;
    }
}

package com.zaltatro.android.ugc.enity;

import com.zaltatro.android.ugc.tag.event.TagBean;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * What the user uploaded as a collection (an album or a song list): its cover, name, introduction,
 * author, song count, review state, the account it was uploaded from (kg_id), when it was added and
 * its tags.
 */
public class UgcCollectionsEnity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;
    private String name;
    private String intro;
    private String authorName;
    private int audioCount;
    private int reviewed;
    private long kgId;
    private String addTime;
    private long followCount;
    private ArrayList<TagBean> tags;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getReviewed() {
        return reviewed;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAudioCount(int audioCount) {
        this.audioCount = audioCount;
    }

    public void setReviewed(int reviewed) {
        this.reviewed = reviewed;
    }

    public void setKgId(long kgId) {
        this.kgId = kgId;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    /**
     * When it was added, in milliseconds: addTime read as a number (seconds when it is too small
     * for milliseconds) or as "yyyy-MM-dd HH:mm:ss"; 0 when it reads as neither.
     */
    public long getCreateTime() {
        if (addTime == null || addTime.trim().length() == 0) {
            return 0L;
        }
        String text = addTime.trim();
        if (text.matches("[0-9]+")) {
            long value = Long.parseLong(text);
            return value < 100000000000L ? value * 1000L : value;
        }
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).parse(text).getTime();
        } catch (java.text.ParseException e) {
            return 0L;
        }
    }

    /** How many users follow (collected) it. */
    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    /** Its cover: the picture the answer gives (img). */
    public String getCoverImage() {
        return img;
    }

    /** The kind of collection; an uploaded song list names its list type (UgcSongList). */
    public int getTypeCode() {
        return 0;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }
}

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

    public ArrayList<TagBean> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagBean> tags) {
        this.tags = tags;
    }
}

package com.zaltatro.android.app.common.comment.entity;

import android.text.TextUtils;
import com.zaltatro.ktv.android.common.misc.NumberFormatUtil;
import java.io.Serializable;

/**
 * The music story a comment carries: its author, title, cover, read count and the pages it links to.
 */
public class CmtMusicStory implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatar;
    private String desc;
    private String name;
    private String title;
    private String url;
    private int viewCount;
    private String submitUrl;
    private String reportUrl;
    private String storyPic;

    /** A story with neither a title nor a page to open is not shown. */
    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(url);
    }

    /** The read count as the story row shows it, e.g. "1.2万阅读". */
    public String getReadText() {
        return NumberFormatUtil.formatCount(viewCount) + "阅读";
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setSubmitUrl(String submitUrl) {
        this.submitUrl = submitUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getStoryPic() {
        return storyPic;
    }

    public void setStoryPic(String storyPic) {
        this.storyPic = storyPic;
    }
}

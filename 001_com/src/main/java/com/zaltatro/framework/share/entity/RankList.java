package com.zaltatro.framework.share.entity;

/**
 * A ranking list to share, as ShareHelper.shareRank fills it: its title (read as the rank's
 * name), subtitle, cover, description and the share sheet's texts and ids.
 */
public class RankList {
    /** share statistics: the channel and the source code of what is shared */
    public String channelCode;
    public String sourceCode;

    private String rankType;
    private String title;
    private String rankId;
    private String coverUrl;
    private String subtitle;
    private String ids;
    private String extraInfo;
    private String shareType;
    private String footer;
    private String rankDesc;
    private String linkUrl;
    private String rankListId;

    public String getRankType() {
        return rankType;
    }

    public void setRankType(String rankType) {
        this.rankType = rankType;
    }

    /** The rank's name: the title that the share shows. */
    public String getRankName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRankId() {
        return rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    /** The description shared under the title. */
    public String getIntro() {
        return rankDesc;
    }

    public void setRankDesc(String rankDesc) {
        this.rankDesc = rankDesc;
    }

    /** The link that the share opens (the rank's jump url). */
    public String getShareUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The first part of the share text: the share's title. */
    public String getTitlePrefix() {
        return title;
    }

    /** The part after the title: the subtitle (the rank's name line). */
    public String getTitleSuffix() {
        return subtitle;
    }

    /** The ids of what is shared, as ShareHelper.shareRank sets them. */
    public String getShareId() {
        return ids;
    }

    /** The extra info put before the link (the share count that ShareHelper.shareRank sets). */
    public String getExtraPrefix() {
        return extraInfo;
    }

    /** The rank's real id (getRankId is fixed to "0"). */
    public String getClassifyId() {
        return rankListId;
    }

    public void setRankListId(String rankListId) {
        this.rankListId = rankListId;
    }
}

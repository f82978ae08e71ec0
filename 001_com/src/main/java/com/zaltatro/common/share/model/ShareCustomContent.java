package com.zaltatro.common.share.model;

/**
 * A share whose text, link and picture the caller gives (web pages, games, red packets, groups).
 */
public class ShareCustomContent {
    /** share statistics: the channel and the type code of what is shared */
    public String channelCode;
    public String typeCode;

    private String title;
    private String content;
    private String imageUrl;
    private boolean localImage;
    private String linkUrl;
    private String source;
    private String shareSource = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The text shared under the title. */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The picture: a URL, or a local file when setLocalImage(true). */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    /** The local picture file, or null when the picture is a URL. */
    public String getImagePath() {
        return localImage ? imageUrl : null;
    }

    /** The link the share opens. */
    public String getUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The page the share starts from, for statistics. */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /** Who shares this (e.g. "redpackets", "share_kuqun"); the dispatchers treat "share_kuqun" apart. Never null. */
    public String getShareType() {
        return shareSource;
    }

    public void setShareSource(String shareSource) {
        this.shareSource = shareSource == null ? "" : shareSource;
    }
}

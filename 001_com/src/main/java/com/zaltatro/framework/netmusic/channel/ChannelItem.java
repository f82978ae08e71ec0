package com.zaltatro.framework.netmusic.channel;

/**
 * An entry of the search page's recommendations: a keyword (type 1), a game pair (type 2, with a
 * right-hand keyword and link) or a tag (type 4), each with the link it opens.
 */
public class ChannelItem {

    private int type;
    private String keyword;
    private String url;
    private String rightKeyword;
    private String rightUrl;

    public void setType(int type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRightKeyword(String rightKeyword) {
        this.rightKeyword = rightKeyword;
    }

    public void setRightUrl(String rightUrl) {
        this.rightUrl = rightUrl;
    }
}

package com.zaltatro.android.netmusic.discovery.flow.event;

/**
 * An article's page reported its counts, for the flow list that shows the article under flowKey.
 */
public class ArticleCountEvent {
    public final int articleId;
    public String flowKey;
    public int commentNum;
    public int readNum;
    public int likeNum;
    public int shareNum;

    public ArticleCountEvent(int articleId) {
        this.articleId = articleId;
    }
}

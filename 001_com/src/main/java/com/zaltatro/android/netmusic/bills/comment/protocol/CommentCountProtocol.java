package com.zaltatro.android.netmusic.bills.comment.protocol;

import com.zaltatro.android.app.common.comment.request.CommentCountLoader;

/**
 * 歌单评论数：按歌单 id（children id）查询歌单评论模块的评论数
 */
public class CommentCountProtocol extends CommentCountLoader {
    @Override
    protected String getCode() {
        // The playlist comment module, as CommentsListFragment opens a playlist's comments.
        return "ca53b96fe5a1d9c22d71c8f522ef7c4f";
    }
}

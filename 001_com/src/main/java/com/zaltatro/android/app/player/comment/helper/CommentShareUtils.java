package com.zaltatro.android.app.player.comment.helper;

import android.content.Context;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;

/**
 * Shares one song comment: the song's share link, with the comment's children id and comment id
 * added so the link opens that comment, and the comment text as the shared message.
 */
public class CommentShareUtils {

    private CommentShareUtils() {
    }

    /**
     * @param songHash      hash of the song the comment belongs to
     * @param songName      the song's display name
     * @param childrenId    the comment's children (resource) id; a value that is not a number
     *                      leaves the link without it
     * @param content       the comment text
     * @param title         title of the share channel panel
     * @param coverUrl      cover image of the song, may be null
     */
    public static void shareComment(Context context, CommentEntity comment, String songHash, String songName,
            String childrenId, String content, String title, String coverUrl) {
        if (context == null || comment == null) {
            return;
        }
        ShareSong share = new ShareSong();
        share.hash = songHash;
        share.hashValue = songHash;
        share.songName = songName;
        share.displayName = songName;
        share.songTitle = songName;
        share.trackTitle = songName;
        share.imageUrl = coverUrl;
        share.albumImageUrl = coverUrl;
        share.isComment = true;
        share.fromComment = true;
        share.isCommentShare = true;
        share.commentShare = true;
        share.commentId = comment.commentId;
        try {
            share.childrenId = Long.parseLong(childrenId);
        } catch (NumberFormatException e) {
            share.childrenId = 0;
        }
        share.userName = comment.userName;
        // The share picture draws the comment's like and reply counts (SongShareHandler).
        share.likeCount = comment.like != null ? comment.like.count : 0;
        share.reply = comment.replyNum;
        share.content = content;
        share.commentContent = content;
        share.commentText = content;
        share.source = "评论";
        ShareHelper.shareSongWithTitle(context, share, 0, title);
    }
}

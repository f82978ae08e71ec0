package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class CommentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean owner;
    private boolean supported;
    public int count;
    public int status;
    public String message;
    public int errCode;
    public long addId;
    public int comments;
    public int totalCount;
    public long childrenId;
    public int currentPage;
    public int viewCount;
    public int commentsNum;
    public int replies;
    public String msg;
    public boolean hasRcmd;
    public int weightList;
    public int hotComments;
    public String showMsg;
    public int resStatus;
    public int commentList;
    public String replyTitle;
    public int replyTarget;
    public int likeState;
    public long cmtId;
    public String title;
    public boolean isLike;
    public int resultType;
    public int replyCode;
    public long commentId;
    public String quoteText;
    public int likeStatus;

    /** The server answers status 1 for a request it carried out. */
    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isLiked() {
        return isLike;
    }

    public boolean isOwner() {
        return owner;
    }

    public boolean isSupported() {
        return supported;
    }
}

package com.zaltatro.android.app.common.comment.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Entity that holds and hands back its fields.
 */
public class CommentData implements Serializable {

    private static final long serialVersionUID = 1L;

    public String count;
    public int status;
    public String message;
    public int errCode;
    public String addId;
    public ArrayList<CommentEntity> comments;
    public String childrenId;
    public int currentPage;
    public int viewCount;
    public int commentsNum;
    public ArrayList<CommentEntity> replies;
    public String msg;
    public boolean hasRcmd;
    public ArrayList<CommentEntity> weightList;
    public int showMsg;
    public int resStatus;
    public String replyTitle;
    public String replyTarget;
    public String title;
    public int isLike;
    public int resultType;
    public int replyCode;
    public String commentId;
    public String quoteText;

    /** The server answers status 1 for a request it carried out. */
    public boolean isSuccess() {
        return status == 1;
    }

    /** The like request answers islike 1 once the comment is liked, 0 once the like is taken back. */
    public boolean isLiked() {
        return isLike == 1;
    }

    /** The post went through (status 1): the page then adds it as its own and clears the input. */
    public boolean isOwner() {
        return isSuccess();
    }

    /** The server answered the page (status 1), so its comments can be looked at. */
    public boolean isSupported() {
        return isSuccess();
    }
}

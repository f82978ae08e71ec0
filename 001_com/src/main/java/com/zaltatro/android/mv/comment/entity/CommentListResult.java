package com.zaltatro.android.mv.comment.entity;

import java.util.List;

/**
 * One page of MV comments: the hot ("weight") comments, the latest comments, the total count and
 * the server status. childrenId names the comment thread the page belongs to.
 */
public class CommentListResult {
    public int status;
    public int errCode;
    public String msg;
    public int count;
    public List<MVComment> weightList;
    public List<MVComment> list;
    public String childrenId;
}

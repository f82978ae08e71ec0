package com.zaltatro.android.app.common.comment.entity;

public class CommentData {
}

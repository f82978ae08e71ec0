/*
 * Pairs a comment entity with a type, a position and an optional reply id, and builds a copy of
 * the entity that carries the reply id in place of its own id. The copy is made field by field
 * from the wrapped entity, and an empty or "0" reply id returns the wrapped entity itself.
 */
package com.zaltatro.android.app.player.comment.draft;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public class CommentWithMeta {
    public CommentEntity entity;
    public int type;
    public int position;
    private String replyId;

    public CommentWithMeta(CommentEntity entity, int type, int position, String replyId) {
        this.entity = new CommentEntity();
        // The caller's entity is stored by reference, so later changes made through either
        // reference are seen by both.
        this.entity = entity;
        this.type = type;
        this.position = position;
        this.replyId = replyId;
    }

    // Returns a copy of the wrapped entity carrying replyId as its id, or the entity itself when no reply id is set
    public CommentEntity withReplyId() {
        if (TextUtils.isEmpty(this.replyId) || "0".equals(this.replyId)) {
            return this.entity;
        }
        // replyId is the first constructor argument, and every other field is copied explicitly
        // below, so a field not listed here keeps its default in the copy.
        CommentEntity withReplyIdEntity = new CommentEntity(this.replyId, this.entity.userId, this.entity.userName, this.entity.userPic);
        withReplyIdEntity.content = this.entity.content;
        withReplyIdEntity.addTime = this.entity.addTime;
        withReplyIdEntity.replyCount = this.entity.replyCount;
        withReplyIdEntity.setLikeCount(this.entity.getLikeCount());
        withReplyIdEntity.setLikeStatus(this.entity.getLikeStatus());
        withReplyIdEntity.starVipStatus = this.entity.starVipStatus;
        withReplyIdEntity.musicStarVipStatus = this.entity.musicStarVipStatus;
        withReplyIdEntity.starVipAuthInfo = this.entity.starVipAuthInfo;
        withReplyIdEntity.vipType = this.entity.vipType;
        withReplyIdEntity.userLevel = this.entity.userLevel;
        withReplyIdEntity.gender = this.entity.gender;
        withReplyIdEntity.vipLevel = this.entity.vipLevel;
        withReplyIdEntity.musicPackType = this.entity.musicPackType;
        withReplyIdEntity.avatarFrame = this.entity.avatarFrame;
        withReplyIdEntity.bizUserFlag = this.entity.bizUserFlag;
        return withReplyIdEntity;
    }
}

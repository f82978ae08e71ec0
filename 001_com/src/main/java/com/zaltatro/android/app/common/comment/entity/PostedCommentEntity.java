package com.zaltatro.android.app.common.comment.entity;

/**
 * A comment in a user's own comment list: besides the comment, the song or list it was posted on
 * (hash, name, cover, singer, owner) and the comment code of that resource, as the user comment
 * list's parser fills them.
 */
public class PostedCommentEntity extends CommentEntity {

    private static final long serialVersionUID = 1L;

    private String cover;
    private String hash;
    private String specialChildName;
    private String commentCode;
    private String singer;
    private long specialUserId;

    public String getMediaCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getMediaHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /** The name of the song or list the comment was posted on. */
    public String getMediaName() {
        return specialChildName;
    }

    public void setSpecialChildName(String specialChildName) {
        this.specialChildName = specialChildName;
    }

    /** The comment code of the resource, which the comment requests take. */
    public String getCodeGenerator() {
        return commentCode;
    }

    /**
     * The id of the album or list the comment was posted on: its children id, which the comment
     * lists give as special_child_id. 0 when that is missing or not a number.
     */
    public long getMediaId() {
        if (specialChildId == null) {
            return 0L;
        }
        try {
            return Long.parseLong(specialChildId.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void setCode(String code) {
        this.commentCode = code;
    }

    /** The comment's id on the server (the list parser's "id"); empty for one not yet on the server. */
    public String getServerId() {
        return id;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setSpecialUserId(long specialUserId) {
        this.specialUserId = specialUserId;
    }

    /** The commented song's media info and extra, as the user's comment list sends them. */
    private String mediaInfo;
    private String mediaExtra;

    public String getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(String mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }
}

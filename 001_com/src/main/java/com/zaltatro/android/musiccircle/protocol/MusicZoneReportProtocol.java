package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.request.CommentRequest;

/**
 * Reports a comment in the music zone: the comment service's report action, which for the music
 * zone also names the thread (tid) that the comment belongs to. The comment code is withheld from
 * the source, as for the other comment requests ("YOUR_COMMENT_CODE").
 */
public class MusicZoneReportProtocol extends CommentRequest {

    @Override
    protected String getCode() {
        return "YOUR_COMMENT_CODE";
    }

    @Override
    public String getBaseUrl() {
        return "r=comments/report&";
    }

    @Override
    protected int needsTid() {
        return 1;
    }

    /**
     * Sends the report of comment commentId under thread mainTid with the user's reason. Returns
     * null when the request fails, as CommentRequest.request does.
     */
    public CommentData buildEntity(String mainTid, String commentId, String reason, String childrenId) {
        this.tid = mainTid;
        return request(childrenId, commentId, reason);
    }
}

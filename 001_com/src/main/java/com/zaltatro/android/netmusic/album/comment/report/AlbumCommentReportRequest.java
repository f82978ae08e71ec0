/*
 * Configures the shared comment request for album comment reports with a fixed code and the report
 * route as its base URL.
 */
package com.zaltatro.android.netmusic.album.comment.report;

import com.zaltatro.android.app.common.comment.request.CommentRequest;

public class AlbumCommentReportRequest extends CommentRequest {
    @Override
    protected String getCode() {
        return "94f1792ced1df89aa68a7939eaf2efca";
    }

    @Override
    public String getBaseUrl() {
        return "r=comments/report&";
    }
}

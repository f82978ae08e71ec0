/*
 * Supplies the comment count loader with the same fixed code string that AlbumCommentReportRequest
 * returns.
 */
package com.zaltatro.android.netmusic.album.comment.report;

import com.zaltatro.android.app.common.comment.request.CommentCountLoader;

public class AlbumCommentReportConfig extends CommentCountLoader {
    @Override
    protected String getCode() {
        return "94f1792ced1df89aa68a7939eaf2efca";
    }
}

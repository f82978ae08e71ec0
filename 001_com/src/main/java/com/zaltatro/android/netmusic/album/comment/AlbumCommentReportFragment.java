/*
 * Album version of the comment report screen. startReport packs the two ids into a Bundle under
 * children_id and comment_id and opens this fragment through the delegate. createReportEntity
 * sends the entered text with the inherited childrenId and commentId through an album report
 * request and returns its CommentData.
 */
package com.zaltatro.android.netmusic.album.comment;

import android.os.Bundle;

import com.zaltatro.android.app.common.comment.CommentReportFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.album.comment.report.AlbumCommentReportRequest;

public class AlbumCommentReportFragment extends CommentReportFragment {

    @Override
    protected CommentData createReportEntity(String contents) {
        AlbumCommentReportRequest request = new AlbumCommentReportRequest();
        return request.request(childrenId, commentId, contents);
    }

    public static void startReport(DelegateFragment fragment,String childrenId,String commentId){
        Bundle bundle = new Bundle();
        bundle.putString("children_id",childrenId);
        bundle.putString("comment_id",commentId);
        fragment.startFragment(AlbumCommentReportFragment.class,bundle);
    }
}

package com.zaltatro.android.netmusic.album.comment.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.player.comment.protocol.SimpleCommentRequest;

import java.util.ArrayList;

/**
 * An album's comment count, read through the comment count request by the album id, with the album
 * comment module code that NavigationUtils opens album comments with.
 */
public class AlbumCommentProtocol {
    private static final String ALBUM_COMMENT_CODE = "94f1792ced1df89aa68a7939eaf2efca";

    /**
     * One entry per album id with its count filled in; null when the request fails. Runs on the
     * calling thread.
     */
    public ArrayList<CommentEntity> requestComments(String albumId) {
        ArrayList<CommentCountItem> items = new SimpleCommentRequest(ALBUM_COMMENT_CODE).loadByChildrenId(albumId);
        if (items == null) {
            return null;
        }
        ArrayList<CommentEntity> result = new ArrayList<CommentEntity>(items.size());
        for (CommentCountItem item : items) {
            CommentEntity entity = new CommentEntity();
            entity.count = (int) item.count;
            result.add(entity);
        }
        return result;
    }
}

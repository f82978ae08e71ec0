package com.zaltatro.android.app.eq.comment.protocol;

import com.zaltatro.android.app.common.comment.entity.CommentCountItem;
import com.zaltatro.android.app.common.comment.request.CommentCountLoader;

import java.util.ArrayList;

/**
 * Comment counts of sound effects (cars, headphone models): the comment service's count action
 * under the code of the sound-effect comments.
 */
public class EqCommentRequest extends CommentCountLoader {

    @Override
    protected String getCode() {
        // The code the sound-effect comment pages open their comments with.
        return "137f95631b6c93ca635718c0aaa86845";
    }

    /**
     * One item per id of the comma-separated childrenIds, in that order. Null when the ids are
     * empty or the request fails; empty when the reply has no body.
     */
    public ArrayList<CommentCountItem> fetch(String childrenIds) {
        return loadByChildrenId(childrenIds);
    }
}

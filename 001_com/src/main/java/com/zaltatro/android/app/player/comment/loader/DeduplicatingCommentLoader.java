/*
 * Acts as a CommentPresenter that lists one user's comments 30 per page and drops entries already
 * returned on earlier pages, tracking seen ids in a set that is cleared whenever page 1 is
 * fetched. loadDetail sends a delete for a posted comment and reports the outcome to the fragment.
 * updateLikeState sends a request for a posted comment in the background. Both act only on
 * PostedCommentEntity, while the other fetch hooks return null and setCursor does nothing.
 */
package com.zaltatro.android.app.player.comment.loader;

import android.text.TextUtils;
import android.view.View;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.PostedCommentEntity;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.player.comment.protocol.DeleteCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.SendCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.UserCommentListRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeduplicatingCommentLoader extends CommentPresenter {
    /**
     * Ids delivered since the last page-1 request; entries with a null or empty id are never
     * recorded.
     */
    private Set<String> seenIds = new HashSet();
    private long userId = 0;

    public DeduplicatingCommentLoader(CommentsFragment fragment, String songName, String userName, String songHash, String commentId, long userId2) {
        super(fragment, songName, userName, songHash, commentId);
        this.userId = userId2;
    }

    @Override
    protected CommentListResponse fetchPage(int page, String extra) {
        // Page 1 starts a new listing, so ids from a previous pass must not hide its comments.
        if (page == 1) {
            this.seenIds.clear();
        }
        // One user's comments, 30 per page, with null as the first argument.
        CommentListResponse response = new UserCommentListRequest("fc67fac37aebc50aa9bfb5b8c61c32b6", this.userId).requestByChildrenId(null, page, 30);
        removeDuplicates(response);
        return response;
    }

    // Drops comments whose ids were already returned on an earlier page
    private void removeDuplicates(CommentListResponse response) {
        CommentData data = response.getData();
        if (data == null) {
            return;
        }
        ArrayList<CommentEntity> entities = data.comments;
        if (entities != null && entities.size() > 0) {
            ArrayList<CommentEntity> duplicates = new ArrayList<>();
            for (CommentEntity entity : entities) {
                // For example, if page 1 returns a and b and page 2 returns b and c, then b is
                // dropped from page 2 and c is recorded. Null entries and entries without an id
                // are never removed.
                if (entity != null && this.seenIds.contains(entity.id)) {
                    duplicates.add(entity);
                    continue;
                }
                if (entity != null && !TextUtils.isEmpty(entity.id)) {
                    this.seenIds.add(entity.id);
                }
            }
            if (duplicates.size() > 0) {
                // The list inside the response is changed in place, so fetchPage returns the
                // filtered page.
                entities.removeAll(duplicates);
            }
        }
    }

    @Override
    public void loadDetail(final CommentEntity entity) {
        // Other entity types are ignored.
        if (entity instanceof PostedCommentEntity) {
            rx.Observable.just((PostedCommentEntity) entity).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    PostedCommentEntity posted = (PostedCommentEntity) o;
                    return new DeleteCommentRequest(posted.getCodeGenerator()).deleteComment(String.valueOf(posted.getTargetId()), posted.id, "0");
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    CommentData data = (CommentData) o;
                    // A null or unsuccessful result shows the error text through the fragment,
                    // while success tells it which entity was removed.
                    if (data == null || !data.isSuccess()) {
                        DeduplicatingCommentLoader.this.fragment.showDeleteResult(DeduplicatingCommentLoader.this.getErrorMessage(data));
                        return;
                    }
                    DeduplicatingCommentLoader.this.fragment.onCommentDeleted(entity);
                }
            });
        }
    }

    @Override
    public void updateLikeState(final CommentEntity entity, View sender) {
        if (entity instanceof PostedCommentEntity) {
            // This chain has no observeOn and ignores the request's result, so nothing is reported
            // back to the fragment.
            rx.Observable.just((PostedCommentEntity) entity).subscribeOn(Schedulers.io()).subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object o) {
                    PostedCommentEntity posted = (PostedCommentEntity) o;
                    String source = posted.getCodeGenerator();
                    // MV comments are sent under the "mvcomment" source
                    if ("db3664c219a6e350b00ab08d7f723a79".equals(source)) {
                        source = "mvcomment";
                    }
                    new SendCommentRequest(source).sendPostedComment(posted.id, posted.getTargetId());
                }
            });
        }
    }

    /**
     * The remaining hooks return null, and setCursor does nothing.
     */
    @Override
    protected CommentListResponse fetchComment(String key) {
        return null;
    }

    @Override
    protected CommentListResponse fetchReply(CommentEntity entity, String key, int type) {
        return null;
    }

    @Override
    protected CommentData fetchEntity(String key) {
        return null;
    }

    @Override
    protected CommentData fetchEntityByKey(String key) {
        return null;
    }

    @Override
    public void setCursor(String cursor) {
    }
}

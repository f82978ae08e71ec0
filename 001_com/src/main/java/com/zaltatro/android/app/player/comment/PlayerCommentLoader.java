/*
 * Supplies the player's comment screen with its network requests and tracking events. The base
 * presenter calls these overrides to load pages, post comments and replies, send or delete by id,
 * and report likes, sends, moderation results and page-size choices. Every request is built from
 * the current key, and several also carry the source tag and extra data. Callers change these
 * through the setters before the presenter issues its next call. Page loading switches to a
 * separate list request when useAltSource is on, and network timing goes to the comment APM helper
 * with a fixed type of 3.
 */
package com.zaltatro.android.app.player.comment;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentApmHelper;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.request.CommentListRequest;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.player.comment.protocol.AddCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.DeleteCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.GetCommentListRequest;
import com.zaltatro.android.app.player.comment.protocol.SendCommentRequest;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.settings.CommonSettingPrefs;

public class PlayerCommentLoader extends CommentPresenter {
    protected String key;
    /**
     * Set by setCheckBoxChecked. When true, fetchPage skips the source tag and cursor logic and
     * uses the alternate list request keyed by userName.
     */
    protected boolean useAltSource;
    protected String sourceTag;
    /**
     * Attached to add, reply and send requests. It stays null until setExtData is called, and
     * delete requests never carry it.
     */
    protected CmmExtData extData;

    public PlayerCommentLoader(CommentsFragment fragment, String songName, String userName, String songHash, String commentId) {
        super(fragment, songName, userName, songHash, commentId);
        // Song comments unless the screen sets its own code through setKey.
        this.key = "YOUR_COMMENT_CODE";
        this.useAltSource = false;
        this.sourceTag = "";
        this.extData = null;
    }

    @Override
    protected CommentListResponse fetchPage(int page, String webId) {
        if (this.useAltSource) {
            return new CommentListRequest().loadCommentList(this.userName, this.cursor, page, 20, this.key);
        }
        GetCommentListRequest request = new GetCommentListRequest(this.key);
        request.setSource(this.sourceTag);
        CommentListResponse commentListData = null;
        // A non-empty userName takes precedence over the cursor. If both are empty, no request is
        // made and null is returned to the presenter.
        if (!TextUtils.isEmpty(this.userName)) {
            commentListData = request.requestByExtData(this.userName, page, 20);
        } else if (!TextUtils.isEmpty(this.cursor)) {
            commentListData = request.requestWithExtra(this.cursor, page, 20, webId);
        }
        return commentListData;
    }

    @Override
    protected CommentListResponse fetchComment(String content) {
        AddCommentRequest request = new AddCommentRequest(this.key);
        request.setSource(this.sourceTag);
        request.setExtInfo(this.extData);
        // "0" as parent id marks a top-level comment
        return request.addComment(this.cursor, this.songName, "0", content);
    }

    @Override
    protected CommentListResponse fetchReply(CommentEntity entity, String content, int type) {
        AddCommentRequest request = new AddCommentRequest(this.key);
        request.setSource(this.sourceTag);
        request.setExtInfo(this.extData);
        // Unlike fetchComment, the parent id and the target author's id and name come from the
        // entity being replied to. The type argument is not used.
        return request.replyToComment(this.cursor, this.songName, entity.id, content, entity.userId, entity.userName);
    }

    @Override
    protected CommentData fetchEntityByKey(String str) {
        SendCommentRequest request = new SendCommentRequest(this.key);
        request.setSource(this.sourceTag);
        request.setExtData(this.extData);
        // The comment id goes out as the object and the children id as childrenid; no tid.
        return request.sendComment(str, null, this.cursor);
    }

    @Override
    protected CommentData fetchEntity(String str) {
        // Only the key is set on this request; the source tag and extra data are not sent with a
        // delete.
        DeleteCommentRequest request = new DeleteCommentRequest(this.key);
        // The list holds top-level comments, so the reply tid is "0".
        return request.deleteComment(this.cursor, str, "0");
    }

    @Override
    protected void onLikeChanged(boolean isLike) {
        // A like reports a count event plus a scoped event. An unlike reports only the count
        // event.
        if (isLike) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_LIKE));
            BackgroundServiceUtil.reportEasyTrace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceIds.COMMENT_LIKE_SCOPE, "全网"), KGApplication.getContext());
            return;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_UNLIKE));
    }

    @Override
    protected void onReplySuccess() {
        // Reply success adds a REPLY_SUCCESS event tagged with the fragment's identifier. It then
        // reports the same two send events as onReplyStarted.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.REPLY_SUCCESS).setSource(this.fragment.getIdentifier()));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_SEND));
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_SEND_SCOPE);
        task.setSvar1("全网");
        BackgroundServiceUtil.reportEasyTrace(task, KGApplication.getContext());
    }

    @Override
    protected void onReplyStarted() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.REPLY_START));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_SEND));
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_SEND_SCOPE);
        task.setSvar1("全网");
        BackgroundServiceUtil.reportEasyTrace(task, KGApplication.getContext());
    }

    @Override
    protected void onIllegalContent() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.ILLEGAL_CONTENT));
    }

    @Override
    protected void onUnderReview() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.UNDER_REVIEW));
    }

    @Override
    protected CommentEntity createEntity(String tid, String content, String imgs) {
        // Copies the current user's star VIP fields from settings onto the entity built by the
        // base class.
        CommentEntity entity = super.createEntity(tid, content, imgs);
        entity.starVipStatus = CommonSettingPrefs.getInstance().getUserStarVipStatus();
        entity.starVipAuthInfo = CommonSettingPrefs.getInstance().getUserStarVipAuthInfo();
        entity.tmeStarVipStatus = CommonSettingPrefs.getInstance().getUserTmeStarVipStatus();
        // The flag is 1 only when the stored business status is exactly 3, and 0 for any other
        // value.
        entity.bizStatusFlag = CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0;
        return entity;
    }

    @Override
    protected CommentEntity createBaseEntity(String tid, String content) {
        // Routes through createEntity with no images, so base entities get the same VIP fields.
        return createEntity(tid, content, null);
    }

    @Override
    protected void onPageSizeChanged(int i) {
        EasyTraceTask task;
        // Only sizes 1, 2, 3 and 5 have events. Any other value, such as 4, is ignored.
        switch (i) {
            case 1:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PAGE_SIZE_ONE);
                break;
            case 2:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PAGE_SIZE_TWO);
                break;
            case 3:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PAGE_SIZE_THREE);
                break;
            case 5:
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.PAGE_SIZE_FIVE);
                break;
            default:
                task = null;
                break;
        }
        if (task != null) {
            BackgroundServiceUtil.trackTask(task);
        }
    }

    @Override
    public void setCursor(String str) {
        CommentHelper.openSubjectWeb(this.fragment, this.cursor, str, this.key);
    }

    @Override
    protected void reportStart(String source) {
        CommentApmHelper.start(source);
    }

    @Override
    protected void reportRequest(String source, NetTaskInfo netTaskInfo) {
        CommentApmHelper.end(source, netTaskInfo, 3);
    }

    @Override
    protected void reportFail(String source) {
        CommentApmHelper.fail(source, 3);
    }

    /**
     * Takes effect on the next request, since each request object is built from the current key.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setCheckBoxChecked(boolean checked) {
        this.useAltSource = checked;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setExtData(CmmExtData cmmExtData) {
        this.extData = cmmExtData;
    }
}

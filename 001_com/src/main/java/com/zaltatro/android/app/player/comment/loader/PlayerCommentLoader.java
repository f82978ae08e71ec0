/*
 * Handles replies under one owner comment for a CommentPresenter: the inherited cursor is passed
 * to each request, and ownerId decides which reply-target value goes with each key. fetchPage
 * lists replies 20 per page, fetchEntity sends a delete, fetchEntityByKey sends a comment, and
 * fetchReply posts a reply with parser-processed text. signKey, extraParam and extData are set
 * through setters and read each time a request is built. The remaining hooks record trace events
 * and APM reports.
 */
package com.zaltatro.android.app.player.comment.loader;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.CommentApmHelper;
import com.zaltatro.android.app.common.comment.CommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.util.CommentHelper;
import com.zaltatro.android.app.common.comment.util.CommentTextParser;
import com.zaltatro.android.app.player.comment.protocol.AddCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.DeleteCommentRequest;
import com.zaltatro.android.app.player.comment.protocol.GetReplyListRequest;
import com.zaltatro.android.app.player.comment.protocol.SendCommentRequest;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

public class PlayerCommentLoader extends CommentPresenter {
    /**
     * Defaults to this value until setSignKey is called; each request built afterwards uses the
     * current key.
     */
    private String signKey = "fc651e724da57deaeb6cc418f99a7c21";
    /**
     * Passed as the source of each request; empty until setExtraParam is called.
     */
    private String extraParam = "";
    private CmmExtData extData = null;
    private String ownerId;

    public PlayerCommentLoader(CommentsFragment fragment, String songName, String userName, String songHash, String commentId, String ownerId) {
        super(fragment, songName, userName, songHash, commentId);
        // ownerId is compared with keys and reply targets below to choose between "0", "" and
        // ownerId itself.
        this.ownerId = ownerId;
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentListResponse fetchPage(int page, String extra) {
        GetReplyListRequest request = new GetReplyListRequest(this.signKey);
        request.setSource(this.extraParam);
        // Without a cursor, no request is made and null is returned.
        if (!TextUtils.isEmpty(this.cursor)) {
            return request.requestReplies(this.ownerId, this.cursor, page, 20);
        }
        return null;
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentData fetchEntity(String key) {
        // This sends a delete: a key equal to ownerId sends "0" as the third argument and any
        // other key sends ownerId, so ownerId "42" with key "7" sends "42".
        return new DeleteCommentRequest(this.signKey).deleteComment(this.cursor, key, key.equals(this.ownerId) ? "0" : this.ownerId);
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentData fetchEntityByKey(String key) {
        SendCommentRequest request = new SendCommentRequest(this.signKey);
        request.setSource(this.extraParam);
        request.setExtData(this.extData);
        // Here a key equal to ownerId sends an empty string rather than "0".
        return request.sendComment(key, key.equals(this.ownerId) ? "" : this.ownerId, this.cursor);
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentListResponse fetchComment(String key) {
        return null;
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentListResponse fetchReply(CommentEntity entity, String key, int type) {
        AddCommentRequest request = new AddCommentRequest(this.signKey);
        String str = "";
        // Empty content sends an empty text.
        if (!(entity == null || TextUtils.isEmpty(entity.content))) {
            str = entity.content;
            CommentTextParser commentTextParser = new CommentTextParser();
            commentTextParser.parse(entity.content);
            ArrayList<CommentTextParser.ParsedSpan> parsedSpans = commentTextParser.getSpans();
            CharSequence spannableComment = commentTextParser.getText();
            // When the parser yields spans and non-empty text, that text is both sent and stored
            // in entity.parsedContent, so the caller's entity is changed.
            if (parsedSpans != null && parsedSpans.size() > 0 && !TextUtils.isEmpty(spannableComment)) {
                String spanText = spannableComment.toString();
                entity.parsedContent = spanText;
                str = spanText;
            }
        }
        // Type 1 is sent as "1" and any other type as "0".
        request.setSource(this.extraParam);
        request.setExtInfo(this.extData);
        // Replying to the owner comment itself is sent with "0" as the reply target
        return request.replyComment(this.cursor, this.songName, entity.id.equals(this.ownerId) ? "0" : entity.id, key, entity.userName, str, this.ownerId, type == 1 ? "1" : "0");
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected CommentEntity createBaseEntity(String key, String content) {
        // Both star-vip fields take the same stored status, and bizUserFlag is 1 only when the
        // stored business status is 3.
        CommentEntity entity = super.createBaseEntity(key, content);
        entity.starVipStatus = CommonSettingPrefs.getInstance().getUserStarVipStatus();
        entity.musicStarVipStatus = CommonSettingPrefs.getInstance().getUserStarVipStatus();
        entity.starVipAuthInfo = CommonSettingPrefs.getInstance().getUserStarVipAuthInfo();
        entity.bizUserFlag = CommonSettingPrefs.getInstance().getUserBizStatus() == 3 ? 1 : 0;
        return entity;
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void onLikeChanged(boolean isLike) {
        // A like tracks COMMENT_LIKE and reports a source event with a fixed label, while an
        // unlike tracks only COMMENT_UNLIKE.
        if (isLike) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_LIKE));
            BackgroundServiceUtil.reportEasyTrace(EasyTraceTask.create(KGApplication.getContext(), EasyTraceIds.COMMENT_LIKE_SOURCE, "全网"), KGApplication.getContext());
            return;
        }
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_UNLIKE));
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void onReplyStarted() {
        // Starting a reply tracks its own start event plus the shared COMMENT_REPLY event, then
        // reports the source event with the same label as likes.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_START));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY));
        EasyTraceTask traceTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_SOURCE);
        traceTask.setSvar1("全网");
        BackgroundServiceUtil.reportEasyTrace(traceTask, KGApplication.getContext());
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void onReplySuccess() {
        // Success records the same pair of events and the same source report as onReplyStarted,
        // with the success event in place of the start event.
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_SUCCESS));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY));
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_REPLY_SOURCE);
        task.setSvar1("全网");
        BackgroundServiceUtil.reportEasyTrace(task, KGApplication.getContext());
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void onIllegalContent() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_ILLEGAL_CONTENT));
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void onUnderReview() {
        BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.COMMENT_UNDER_REVIEW));
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    public void setCursor(String cursor) {
        // This does not assign the cursor field: it passes the current cursor and the new value to
        // openSubjectWeb2, with "0" as the third argument when the new value equals ownerId.
        CommentHelper.openSubjectWeb2(this.fragment, this.cursor, cursor, cursor.equals(this.ownerId) ? "0" : this.ownerId, this.signKey);
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setExtraParam(String src) {
        this.extraParam = src;
    }

    public void setExtData(CmmExtData extData2) {
        this.extData = extData2;
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void reportStart(String sourceName) {
        // The three reporting hooks forward sourceName to CommentApmHelper, and end and fail both
        // pass the same fixed code 4.
        CommentApmHelper.start(sourceName);
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void reportRequest(String sourceName, NetTaskInfo info) {
        CommentApmHelper.end(sourceName, info, 4);
    }

    @Override // com.zaltatro.android.app.common.comment.CommentPresenter
    protected void reportFail(String sourceName) {
        CommentApmHelper.fail(sourceName, 4);
    }
}

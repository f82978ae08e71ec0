/*
 * Posts a comment through CommentModuleRequest for a given module code. sendComment stores the
 * topic id, switches the topic mode from 0 to 1, and hands the content and the extra-data string
 * to loadCommentWithCid. appendParams and getExtraSign add the optional source, the CmmExtData
 * payload and its signing suffix to the request.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CmmExtData;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.common.comment.request.CommentModuleRequest;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class SendCommentRequest extends CommentModuleRequest {
    private int sendMode = 0;
    private String moduleCode = null;
    private String source = null;
    /**
     * This field is separate from the String extData argument of sendComment. It supplies the
     * extdata parameter and the sign suffix, and only setExtData sets it.
     */
    protected CmmExtData extData = null;

    public SendCommentRequest(String moduleCode) {
        if (moduleCode == null) {
            throw new NullPointerException("moduleCode Cannot be null");
        }
        this.moduleCode = moduleCode;
    }

    public void setExtData(CmmExtData extData) {
        this.extData = extData;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public CommentData sendComment(String content, String tid, String extData) {

        this.topicId = tid;
        this.sendMode = 1;
        // The String extData goes straight to loadCommentWithCid and never touches the extData
        // field.
        return loadCommentWithCid(content, extData);
    }

    /**
     * The like request for one of the user's posted comments: the comment as the object and its
     * target as the topic (sendComment with no children id).
     */
    public CommentData sendPostedComment(String commentId, long targetId) {
        // commentId is passed as the content argument, targetId (as a decimal string) as the topic
        // id, and null as the extra data.
        return sendComment(commentId, String.valueOf(targetId), null);
    }

    @Override
    protected int getTopicMode() {
        return sendMode;
    }

    @Override
    protected String getModuleCode() {
        return moduleCode;
    }

    @Override
    protected StringBuffer appendParams(StringBuffer paramsBuilder) {
        if (!TextUtils.isEmpty(this.source)) {
            paramsBuilder.append("source=");
            paramsBuilder.append(this.source);
            paramsBuilder.append("&");
        }

        // extData.extData is URL-encoded, unlike source, so an "&" or "=" inside it cannot split the
        // parameter.
        if (extData != null && !TextUtils.isEmpty(extData.extData)) {
            paramsBuilder.append("extdata=");
            paramsBuilder.append(UrlEncodeUtils.urlEncode(extData.extData));
            paramsBuilder.append("&");
        }
        return paramsBuilder;
    }

    @Override
    protected String getExtraSign() {
        // A non-empty signSuffix replaces the base class's extra sign; otherwise the inherited
        // value is returned.
        if (extData != null && !TextUtils.isEmpty(extData.signSuffix)) {
            return extData.signSuffix;
        }
        return super.getExtraSign();
    }
}

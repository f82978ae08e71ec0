/*
 * Loads a comment list through ProtocolCommentRequest, using a fixed route, the module code and an
 * optional source parameter. When the base class reports the total, that count is cached and
 * broadcast.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.ProtocolCommentRequest;
import com.zaltatro.android.app.player.comment.draft.CommentCountChangedEvent;
import com.zaltatro.android.mymusic.localmusic.LocalMusicFlagCache;

import de.greenrobot.event.EventBus;

public class GetCommentListRequest extends ProtocolCommentRequest {
    private String moduleCode = null;
    private String source = null;

    public GetCommentListRequest(String moduleCode) {
        if (moduleCode == null) {
            throw new NullPointerException("moduleCode Cannot be null");
        }
        this.moduleCode = moduleCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected String getCode() {
        return moduleCode;
    }

    @Override
    protected String getUrl() {
        return "r=commentsv2/getCommentWithLike&";
    }

    @Override
    protected void onTotalCount(int total) {
        // The total is cached under childrenId and then posted on the default EventBus as a
        // CommentCountChangedEvent with 0 as its third argument. Subscribers to that event receive
        // the new total.
        LocalMusicFlagCache.getInstance().setValue(childrenId, total);
        CommentCountChangedEvent changedEvent = new CommentCountChangedEvent(childrenId, total, 0);
        EventBus.getDefault().post(changedEvent);
    }

    @Override
    protected StringBuffer appendExtra(StringBuffer paramsBuilder) {
        // Adds source=value& only when source is non-empty; a null or empty source adds nothing,
        // and each appended parameter ends with &, like the route prefix.
        if (!TextUtils.isEmpty(this.source)) {
            paramsBuilder.append("source=");
            paramsBuilder.append(this.source);
            paramsBuilder.append("&");
        }
        return paramsBuilder;
    }
}

/*
 * Comment loader for moments that sends like toggles through FlowCommentSender and leaves the base
 * class's request reporting empty.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.action;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.player.comment.PlayerCommentLoader;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.request.FlowCommentSender;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class MomentCommentPresenter extends PlayerCommentLoader {

    public MomentCommentPresenter(CommentsFragment fragment, String audio_id, String hash, String code, String source) {
        super(fragment, audio_id, hash, code, source);
    }

    /**
     * Uses a fixed sender path with msg as both of the first two arguments; MomentActionPresenter
     * passes the comment id as msg and the moment owner's user id as audio_id.
     */
    public CommentData requestLike(String msg, long audio_id, String mixed_info) {
        String path = "kugouaccountlike";
        FlowCommentSender sender = new FlowCommentSender(path);
        return sender.sendComment(msg, msg, audio_id, mixed_info);
    }

    /**
     * The three report hooks are empty, so loads through this class record nothing.
     */
    @Override
    protected void reportStart(String source) {
    }

    @Override
    protected void reportFail(String source) {
    }

    @Override
    protected void reportRequest(String source, NetTaskInfo info) {
    }

    @Override
    public void load() {
        // An empty id of what the comments are about skips loading entirely.
        if (TextUtils.isEmpty(cursor)) {
            return;
        }

        super.load();
    }
}

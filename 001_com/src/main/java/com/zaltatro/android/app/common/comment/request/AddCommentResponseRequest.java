/*
 * Comment poster whose sendComment parses replies with AddCommentCallback, so each response also
 * carries that call's network task info.
 */
package com.zaltatro.android.app.common.comment.request;

import com.zaltatro.common.network.protocol.ResponseCallback;

/**
 * 使用 AddCommentCallback 解析结果的发评论
 */
public abstract class AddCommentResponseRequest extends BaseAddCommentRequest {

    @Override
    protected ResponseCallback createProtocol() {
        return new AddCommentCallback();
    }
}

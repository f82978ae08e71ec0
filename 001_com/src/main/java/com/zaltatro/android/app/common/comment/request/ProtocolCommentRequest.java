/*
 * Makes CommentListLoader's createProtocol supply a WeightedListHandler as the response callback.
 */
package com.zaltatro.android.app.common.comment.request;

import com.zaltatro.common.network.protocol.ResponseCallback;

public abstract class ProtocolCommentRequest extends CommentListLoader {

	@Override
	protected ResponseCallback createProtocol(){
		return new WeightedListHandler();
	}

}

/*
 * Sends a comment through SendCommentRequest and adds extra follow-source parameters (extdata,
 * tkugouid, source) to the request string.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.request;

import com.zaltatro.android.app.common.comment.entity.CommentData;
import com.zaltatro.android.app.player.comment.protocol.SendCommentRequest;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class FlowCommentSender extends SendCommentRequest {

	private long userId;
	private String extData2;

	public FlowCommentSender(String referer) {
		super(referer);
	}

	public CommentData sendComment(String content, String uniqueKey,long userId,String extData2) {
		// appendParams reads these fields, so they must be set before super.sendComment runs.
		this.extData2 = extData2;
		this.userId = userId;
		// No child comment id: extdata goes through appendParams instead.
		return super.sendComment(content, uniqueKey, null);
	}

	/**
	 * Appends extdata URL-encoded, the user id as decimal text, and source=follow. It ends with
	 * '&' so later parameters can follow directly.
	 */
	@Override
	protected StringBuffer appendParams(StringBuffer strParam) {
		strParam.append("extdata=");
		strParam.append(UrlEncodeUtils.urlEncode(extData2));
		strParam.append("&tkugouid=");
		strParam.append(Long.toString(userId));
		strParam.append("&source=follow&");
		return strParam;
	}

	protected String getExtData() {
		return extData2;
	}

}

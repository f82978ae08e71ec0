/*
 * Requests the users who liked a comment through CommentSupporterQuery. It supplies the
 * getLikeList route, the required module code and, when one is set, a source=value& parameter.
 */
package com.zaltatro.android.app.player.comment.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.request.CommentSupporterQuery;

public class GetLikeListRequest extends CommentSupporterQuery {
	private String moduleCode = null;
	private String source = null; 
	
	public GetLikeListRequest(String moduleCode) {
		if(moduleCode == null)
			throw new NullPointerException("moduleCode Cannot be null");
		this.moduleCode = moduleCode;
	}
	
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	protected String getRequestPrefix() {
		return "r=commentsv2/getLikeList&";
	}

	@Override
	protected String getCode() {
		return this.moduleCode;
	}

	@Override
	protected StringBuffer appendExtra(StringBuffer url) {
		// A null or empty source adds nothing to the URL.
		if(!TextUtils.isEmpty(this.source)) {
			url.append("source=");
			url.append(this.source);
			url.append("&");
		}
		return url;
	}
}

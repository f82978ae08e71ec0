/*
 * Supplies the module code to CommentCountLoader. Unlike the other requests here, it stores the
 * code as given, null included.
 */
package com.zaltatro.android.app.player.comment.protocol;

import com.zaltatro.android.app.common.comment.request.CommentCountLoader;

public class SimpleCommentRequest extends CommentCountLoader {
	private String moduleCode = null;
	public SimpleCommentRequest(String moduleCode) {
		this.moduleCode = moduleCode;
	}
	
	@Override
	protected String getCode() {
		return this.moduleCode;
	}
}

/*
 * Holds a message's raw content string and payload type, and passes non-empty content to a
 * subclass's setContent for parsing.
 */
package com.zaltatro.common.msgcenter.commonui.bean;

import android.text.TextUtils;

public abstract class MsgContentBase {
	protected String content;
	protected int payloadType;

	public MsgContentBase() {
	}

	public MsgContentBase(String content) {
		if (!TextUtils.isEmpty(content)) {
			// The override runs before content is assigned, and before any subclass field
			// initializers, so it must work from the argument.
			this.setContent(content);
			this.content = content;
		}
	}

	public abstract void setContent(String content);
}

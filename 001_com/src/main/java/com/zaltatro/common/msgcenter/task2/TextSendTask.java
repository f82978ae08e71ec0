/*
 * Sends the JSON through ChatSendApi.sendByTag with filePath as its first argument; the result
 * goes straight back for the success or failure callbacks.
 */
package com.zaltatro.common.msgcenter.task2;

import com.zaltatro.common.msgcenter.api.ChatSendApi;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;

public abstract class TextSendTask extends BaseSendTask {
	private String filePath;

	public TextSendTask(String filePath, String json, boolean needUpload) {
		super(json, needUpload);
		this.filePath = filePath;
	}

	@Override
	public GroupSendResult buildMessage() {
		ChatSendApi sendApi = new ChatSendApi();
		return sendApi.sendByTag(filePath, getJson());
	}
}

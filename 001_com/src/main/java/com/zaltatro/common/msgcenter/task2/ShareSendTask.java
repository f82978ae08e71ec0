/*
 * Sends the JSON from fromId to toId through ChatSendApi, the same call DelaySendTask uses, and
 * returns the result unchanged to BaseSendTask.run.
 */
package com.zaltatro.common.msgcenter.task2;

import com.zaltatro.common.msgcenter.api.ChatSendApi;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;

public abstract class ShareSendTask extends BaseSendTask {
	private long toId;
	private long fromId;

	public ShareSendTask(long fromId, long toId, String json, boolean needUpload) {
		super(json, needUpload);
		this.toId = toId;
		this.fromId = fromId;
	}

	/**
	 * No net stats are reported here.
	 */
	@Override
	public GroupSendResult buildMessage() {
		ChatSendApi sendApi = new ChatSendApi();
		return sendApi.send(fromId, toId, getJson());
	}
}

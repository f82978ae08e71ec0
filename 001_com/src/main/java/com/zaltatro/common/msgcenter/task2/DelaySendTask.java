/*
 * Sends the JSON from fromId to toId through ChatSendApi. On any failure it reports the network
 * trace under "40121".
 */
package com.zaltatro.common.msgcenter.task2;

import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.msgcenter.api.ChatSendApi;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;

public abstract class DelaySendTask extends BaseSendTask {
	private long toId;
	private long fromId;

	public DelaySendTask(long fromId, long toId, String json, boolean needUpload) {
		super(json, needUpload);
		this.toId = toId;
		this.fromId = fromId;
	}

	@Override
	public GroupSendResult buildMessage() {
		ChatSendApi sendApi = new ChatSendApi();
		GroupSendResult result = sendApi.send(fromId, toId, getJson());
		if (result == null || !result.isSuccess() || result.msgEntity == null) {
			NetTaskInfo netTrace = sendApi.getNetTask();
			// The HTTP status was 200 but the send result failed, so the trace is tagged E2 with
			// the result's error code as detail.
			if (result != null && !result.isSuccess() && netTrace != null && 200 == netTrace.getHttpStatus()){
				netTrace.setDetail(String.valueOf(result.errorCode));
				netTrace.setCode("E2");
			}
			// netTrace may be null here; it is passed on as it is.
			KuqunUtils.reportNetStats("40121", netTrace, "01");
		}
		return result;
	}
}

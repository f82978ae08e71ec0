/*
 * Sends the JSON to a group through GroupSendProtocol with the given mode and forceSend flag. It
 * marks the "40103" foreground measure as ended after each attempt, and reports the network trace
 * under "40103" when the send fails.
 */
package com.zaltatro.common.msgcenter.task2;

import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.msgcenter.api.GroupSendProtocol;
import com.zaltatro.common.msgcenter.entity.GroupSendResult;
import com.zaltatro.android.kuqun.KuqunUtils;

public abstract class GfmSendTask extends BaseSendTask {
	private long groupId;
	private int mode;
	private boolean forceSend;

	public GfmSendTask(long groupId, int mode, String locMsg, boolean needUpload,
			boolean forceSend) {
		super(locMsg, needUpload);
		this.groupId = groupId;
		this.mode = mode;
		this.forceSend = forceSend;
	}

	@Override
	public GroupSendResult buildMessage() {
		GroupSendProtocol sendApi = new GroupSendProtocol();
		GroupSendResult result = sendApi.sendGroupMessage(mode, groupId, getJson(),
				forceSend);
		
		// Recorded after every attempt, whether it succeeded or failed.
		ApmForegroundModel.getInstance().addParam("40103", "delay_end");
		
		if (result == null || !result.isSuccess() || result.msgEntity == null) {
			NetTaskInfo netTrace = sendApi.getNetTask();
			// HTTP 200 but an unsuccessful result: the trace is marked E2, with the server's error
			// code as detail.
			if (result != null && !result.isSuccess() && netTrace != null && 200 == netTrace.getHttpStatus()){
				netTrace.setDetail(String.valueOf(result.errorCode));
				netTrace.setCode("E2");
			}
			KuqunUtils.reportNetStats("40103", netTrace, "01");
		}

		return result;
	}
}

/*
 * Submits a reason and an optional suggestion for a number and reads back a return code.
 * submitReason runs a ReasonRequest through an executor created with flag true, then has
 * ReasonResponseHandler parse responseString into the ReasonResult. Exceptions are swallowed, so a
 * failed call returns a ReasonResult whose return code was never set.
 */
package com.zaltatro.common.business.unicom.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.unicom.entity.ReasonResult;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.json.JSONObject;

public class UnicomReasonSubmitter {

	public ReasonResult submitReason(String number, String reason,
			String suggestion) {

		ReasonResult reasonResult = new ReasonResult();
		ReasonRequest request = new ReasonRequest(number, reason, suggestion);

		ResponseCallback responseCallBack = new ReasonResponseHandler();

		try {
			RequestExecutor2.createWithFlag(true).execute(request, responseCallBack);
			responseCallBack.getResponseData(reasonResult);
		} catch (Exception e) {
		}

		return reasonResult;
	}

	class ReasonResponseHandler extends
			AbsResponseCallback<ReasonResult> {

		@Override
		public void getResponseData(ReasonResult reasonResult) {

			try {
				JSONObject root = new JSONObject(responseString);
				// A non-JSON body or a missing returnCode key throws here, which leaves the return
				// code unset.
				reasonResult.setReturnCode(root.getString("returnCode"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	class ReasonRequest extends UnicomBaseRequest {
		ReasonRequest(String number, String reason, String suggestion) {
			params.put("c", "User");
			params.put("a", "addReason");
			params.put("callNumber", number);
			params.put("reason", reason);
			// Only the suggestion is URL-encoded, and it is left out when null or empty; the
			// number and reason go in as given.
			if (!TextUtils.isEmpty(suggestion))
				params.put("suggestion", UrlEncodeUtils.urlEncode(suggestion));
		}

		@Override
		public String getTag() {
			return "unsubmit reason";
		}
	}
}

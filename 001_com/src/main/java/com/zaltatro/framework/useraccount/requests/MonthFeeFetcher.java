/*
 * Asks the server for a month count and fee for the logged-in user and returns them as a
 * FeeResult. MonthFeeRequest encrypts a signed JSON query into a code parameter, FeeStringCallback
 * keeps the raw body, and fetchMonthFee parses that body after execute returns.
 */
package com.zaltatro.framework.useraccount.requests;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.player.KGKey;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class MonthFeeFetcher {

	/**
	 * Returns null when no body arrived, including after a request exception; otherwise a
	 * FeeResult whose status is 1 only for errno 0.
	 */
	public FeeResult fetchMonthFee() {
		MonthFeeRequest request = new MonthFeeRequest();
		FeeStringCallback callback = new FeeStringCallback();
		RequestExecutor2 executor= RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String response = callback.getBody();
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		FeeResult result = new FeeResult();
		try {
			JSONObject data = new JSONObject(response);
			int errno = data.getInt("errno");
			if (errno == 0) {
				result.month = data.getInt("month");
				result.fee = (float) data.getDouble("fee");
				// status is set last, so status 1 means month and fee both parsed; a missing field
				// throws first and leaves status at 0.
				result.status = 1;
			} else {
				// On a non-zero errno only msg is filled, holding the number as text, e.g. errno 5
				// gives "5".
				result.msg = String.valueOf(errno);
			}
		} catch (Exception e) {

		}

		return result;
	}

	public class FeeResult {

		public int status;
		public String msg;
		public float fee;
		public int month;
	}

	class MonthFeeRequest extends ProtocolRequest {

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return null;
		}
		
		/**
		 * 取月费金额的请求参数
		 */
		@Override
		public String getGetRequestParams() {
			StringBuffer sb =null;
			// Milliseconds; the same string goes into the JSON and into the MD5 input, e.g. user
			// id "123" and time "1000" sign "1231000".
			String time = String.valueOf(System.currentTimeMillis());
			sb = new StringBuffer();
			sb.append("{\"kugouid\":\"" + UserVipHelper.getLoginUserId()
					+ "\",");
			sb.append("\"time\":\"" + time + "\",");
			String key=UserVipHelper.getLoginUserId() + time;
			key = new Md5Helper().getMd5(key, "UTF-8");
			sb.append("\"key\":\"" + key + "\"}");
			

			String data = KGKey.encryptPAY(sb.toString());
			String param = "&code=" + data + "&mid="
					+ DisplayUtils.getMid(KGCommonApplication.getContext());
			return param;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_MUSICSTORE_URL_GETUPGRADEFEE;
		}
		
	}

	public static class FeeStringCallback extends
			AbsResponseCallback<String> {


		@Override
		public void getResponseData(String root) {
			if (root != null && !TextUtils.isEmpty(responseString)) {
				String response = responseString;
			}
		}

		public String getBody() {
			return responseString;
		}
	}

}

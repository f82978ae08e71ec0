/*
 * Sends a vote for one song hash as a POST and reads status, err_code and msg from the answer into
 * a VoteResult. vote puts a timestamp in seconds, the uppercased hash and the login user id into
 * the parameters. It then runs a VoteRequest through a RequestExecutor2 and has VoteCallback parse
 * the response text. An exception in execute gives null.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.musicRecommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingVoteRequest {

	public RankingVoteRequest(String hash) {
		this.hash = hash;
	}

	private String hash;

	public VoteResult vote() {
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		// The timestamp and user id go in as their own value objects, not converted to strings as
		// in the detail request.
		params.put("d", System.currentTimeMillis() / 1000);
		params.put("songhash", hash.toUpperCase());
		params.put("kugouid", UserVipHelper.getLoginUserId());

		VoteRequest request = new VoteRequest();
		VoteCallback callback = new VoteCallback();
		VoteResult result = new VoteResult();
		request.setParams(params);
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, (ResponseCallback) callback);
		} catch (Exception e) {
			return null;
		}
		callback.getResponseData(result);
		return result;
	}

	class VoteRequest extends BaseParamsRequest {

		@Override
		public String getRequestModuleName() {
			return "RankingDeatil";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_MUSICPUSH_URL_LUREN_VOTE);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			// No body entity is supplied even though the request type is POST; the parameters are
			// passed only through setParams.
			return null;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

	}

	public static class VoteResult {
		private int status;
		private int errCode;

		private String msg;

		public int getErrCode() {
			return errCode;
		}

		public void setErrCode(int errCode) {
			this.errCode = errCode;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

	}

	class VoteCallback extends AbsResponseCallback<VoteResult> {

		@Override
		public void getResponseData(VoteResult result) {
			// An empty response leaves status and errCode at 0 and msg null.
			if (TextUtils.isEmpty(responseString)) {
				return;
			}

			// Unlike the other callbacks, a status of 0 does not stop parsing. err_code and msg
			// are read whatever the status, falling back to 0 and "" when missing.
			try {
				JSONObject json = new JSONObject(responseString);
				result.setStatus(json.optInt("status"));
				result.setErrCode(json.optInt("err_code"));
				result.setMsg(json.optString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}

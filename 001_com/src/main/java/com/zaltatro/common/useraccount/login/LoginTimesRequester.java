/*
 * Fetches the logged-in user's login-times record and maps the JSON reply onto a UserInfo2.
 * requestLoginTimes stores the context, builds a LoginTimesRequest whose constructor reads that
 * stored context for the version code and device fields, runs the request synchronously and then
 * asks LoginTimesCallback to parse the body it received. A thrown request, an empty body and
 * malformed JSON each end as status -1 and error code -1, so callers can test status alone.
 */
package com.zaltatro.common.useraccount.login;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.PopupInfo;
import com.zaltatro.common.useraccount.entity.UserInfo2;
import com.zaltatro.common.useraccount.entity.VipInfo;
import com.zaltatro.common.useraccount.entity.VipOverdueInfo;
import com.zaltatro.common.useraccount.entity.VipRemindInfo;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTimesRequester {

	/**
	 * Shared with the inner request; set on each requestLoginTimes call and read in the
	 * LoginTimesRequest constructor.
	 */
	private Context context;


	public UserInfo2 requestLoginTimes(Context context) {
		if(DebugLog.enabled){
			DebugLog.log("ViperGetLoginTimesInfo===开始请求");
		}
		// Must be assigned before the request below is constructed, since its constructor reads
		// this field; otherwise it would see null or a context from an earlier call.
		this.context = context;
		UserInfo2 result = new UserInfo2();
		LoginTimesRequest request = new LoginTimesRequest();
		LoginTimesCallback callback = new LoginTimesCallback();
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {
			result.setStatus(-1);
			result.setErrorCode(-1);
			return result;
		}
		// Parsing runs only after execute returns without throwing; failures inside parsing are
		// written into result rather than thrown.
		callback.getResponseData(result);
		return result;
	}

	class LoginTimesRequest extends ProtocolRequest {

		public LoginTimesRequest() {
			try {
				// If the configured appid is not a number, Long.valueOf throws before params is
				// assigned here, and the exception is only printed.
				long appid = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
				String appkey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
				int clientver = CodeUtils.getVersionCode(context);
				// Seconds since the epoch, cast to int; the same value goes into the clienttime
				// field and into the hash.
				int clienttime = (int) (System.currentTimeMillis() / 1000);
				params = new Hashtable<String, Object>(6);
				params.put("appid", appid);
				params.put("clientver", clientver);
				params.put("clienttime", clienttime);
				params.put("userid", UserVipHelper.getLoginUserId());
				params.put("token", UserVipHelper.getTokenOrCloud());
				params.put("mid", DisplayUtils.getMid(context));
				params.put("business",DisplayUtils.getBusiness(context));
				// The key hashes appid, appkey, version code and clienttime, so it changes every
				// second; appkey itself is not put into params.
				String key = CodeUtils.buildHash(appid, appkey, clientver,
						String.valueOf(clienttime));
				params.put("key", key);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHifiLoginTimesInfo;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "LoginTimesInfo";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

	}

	class LoginTimesCallback implements ResponseCallback<UserInfo2>{

		/**
		 * Raw reply text; stays null until setContent decodes a reply, and getResponseData treats
		 * null like an empty body.
		 */
		private String body;
		@Override
		public void setContent(byte[] bytes) {
			try {
				this.body = new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}

		@Override
		public void getResponseData(UserInfo2 t) {
			if (TextUtils.isEmpty(body)) {
				t.setStatus(-1);
				t.setErrorCode(-1);
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(body);
				t.setStatus(jsonObject.optInt("status"));
				// Only status 1 carries the payload; any other status copies error_code instead.
				if (t.getStatus() == 1) {
					String data = jsonObject.optString("data");
					// data arrives as a string holding JSON; when it is missing, optString gives
					// an empty string and this constructor throws JSONException, which lands in
					// the -1/-1 branch.
					JSONObject jsonObject_data = new JSONObject(data);
					t.setIsNew(jsonObject_data.optInt("isnew"));
					t.setDays(jsonObject_data.optInt("days"));
					t.setRewardFlag(jsonObject_data.optBoolean("is_reward"));
					t.setRewardData(jsonObject_data.optString("latest_reward_data"));
					t.setRewardData(jsonObject_data.optString("reward_data"));
					t.setLatestRewardData(jsonObject_data.optString("latest_reward_data"));
					t.setCanPopupNew(jsonObject_data.optInt("can_popup_new"));
					t.setUserSource(jsonObject_data.optInt("user_source"));
					// The flag is true only for the number 1; 0, a missing key or any other value
					// gives false.
					t.setShowLoginTimes(jsonObject_data.optInt("show_login_times") == 1);
					t.setFirstLoginTime(jsonObject_data.optString("first_login_time"));
					t.setLastLoginTime(jsonObject_data.optString("last_login_time"));
					t.setLoginTimesInfo(jsonObject_data.optString("login_times_info"));

					// Each nested block below is optional: when its object is absent, the matching
					// UserInfo2 field is left unset rather than filled with defaults.
					JSONObject jsonOnjectKgPushUser = jsonObject_data.optJSONObject("kgpushuser2");
					if(jsonOnjectKgPushUser != null){
						PopupInfo pop = new PopupInfo();
						pop.setNeedPopup(jsonOnjectKgPushUser.optBoolean("need_popup"));
						pop.setPic(jsonOnjectKgPushUser.optString("pic"));
						pop.setJumpUrl(jsonOnjectKgPushUser.optString("jump_url"));
						pop.setClassId(jsonOnjectKgPushUser.optInt("class_id"));
						t.setKgPushUser(pop);
					}
					JSONObject jsonObjectRecurUserPopup = jsonObject_data.optJSONObject("recur_user_popup");
					if(jsonObjectRecurUserPopup != null){
						PopupInfo pop = new PopupInfo();
						pop.setNeedPopup(jsonObjectRecurUserPopup.optBoolean("need_popup"));
						pop.setPic(jsonObjectRecurUserPopup.optString("pic"));
						pop.setJumpUrl(jsonObjectRecurUserPopup.optString("jump_url"));
						pop.setClassId(jsonObjectRecurUserPopup.optInt("class_id"));
						t.setRecurUserPopup(pop);
					}
					JSONObject jsonObjectVipRemind = jsonObject_data.optJSONObject("vip_remind");
					if (jsonObjectVipRemind != null) {
						VipRemindInfo vip = new VipRemindInfo();
						vip.setPopup(jsonObjectVipRemind.optBoolean("is_popup"));
						vip.setDay(jsonObjectVipRemind.optInt("day"));
						t.setVipRemind(vip);
					}
					JSONObject jsonObjectVipOverdue = jsonObject_data.optJSONObject("vip_overdue_info");
					if(jsonObjectVipOverdue != null) {
						// VipOverdueInfo takes type and day through its constructor; missing keys
						// give 0.
						VipOverdueInfo vipOverdue = new VipOverdueInfo(jsonObjectVipOverdue.optInt("type"),jsonObjectVipOverdue.optInt("day"));
						t.setVipOverdueInfo(vipOverdue);
					}
					JSONObject jsonObjectRetainCoupon = jsonObject_data.optJSONObject("retain_coupon");
					if(jsonObjectRetainCoupon != null) {
						VipInfo vipInfo = new VipInfo();
						vipInfo.setVip(jsonObjectRetainCoupon.optBoolean("have_coupon"));
						vipInfo.setAutoRenew(jsonObjectRetainCoupon.optBoolean("is_popup"));
						vipInfo.setVipType(jsonObjectRetainCoupon.optInt("popup_times"));
						vipInfo.setVipLevel(jsonObjectRetainCoupon.optInt("type"));
						vipInfo.setExpireDate(jsonObjectRetainCoupon.optString("expire_time"));
						t.setRetainCoupon(vipInfo);
					}

					DebugLog.log("LoginTimesResponsePackage","ViperGetLoginTimesInfo===" + jsonObject_data);
				} else {
					t.setErrorCode(jsonObject.optInt("error_code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				t.setStatus(-1);
				t.setErrorCode(-1);
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void onResponseBody(int sCode, String bCode, int status,
				byte[] content) {

		}

		@Override
		public void onResponseHeaders(int sCode, String bCode, int status,
				Header[] headers) {

		}

	}

}

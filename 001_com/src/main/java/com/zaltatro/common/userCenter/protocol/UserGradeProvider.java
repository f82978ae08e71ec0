/*
 * Fetches a user's grade from the server, and also builds grade results from a stored comma string
 * or from the newest locally stored upgrade message. fetchGrade builds a UserGradeRequest, runs it
 * synchronously through RequestExecutor2 with a UserGradeResponseParser, then asks that parser to
 * fill a fresh UserGradeResult. The parser keeps the raw body from setContent until
 * getResponseData reads it, so setContent must come first. UserGradeResult.toString and parseGrade
 * share one six-field comma format, and toGradeJson turns that same format into the server's JSON
 * field names.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.format.Time;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.entity.MsgExtra;
import com.zaltatro.common.msgcenter.entity.MsgListEntity;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.network.protocol.FlaggedRequest;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGradeProvider {

	/**
	 * 同步执行例子
	 */
	public UserGradeResult fetchGrade(long longUserId) {

		// The result is returned even when the request fails; its fields then keep their defaults,
		// so status stays 0.
		UserGradeResult userGradeResult = new UserGradeResult();

		UserGradeRequest userGradeRequest = new UserGradeRequest(longUserId);
		UserGradeResponseParser userDataParser = new UserGradeResponseParser();
		// Exceptions from the executor are only printed and parsing still runs afterwards; with no
		// body, the parser's own catch leaves the result at its defaults.
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(userGradeRequest, userDataParser);// 执行请求并同步等待响应
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 调用获取显示队象数据的方法
		userDataParser.getResponseData(userGradeResult);
		return userGradeResult;
	}

	private class UserGradeRequest extends ProtocolRequest implements FlaggedRequest {

		private long userId;

		public UserGradeRequest(long longUserId) {

			this.userId = longUserId;
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenUsermoduleUrlGetGradeInfo;
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public HttpEntity getPostRequestEntity() {

			// The body carries appid, clientver, mid, clienttime, a key hashed from these values,
			// the user id, type 2, and p, an encrypted clienttime/userid pair; appkey is never
			// sent directly, only through the hash.
			String appid = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppid);
			String appkey = ConfigManager2.getInstance().getString(
					AppConfigKeys.listenUsersdkparamAppkey);
			String clientver = String.valueOf(DisplayUtils
					.getVersionCode(KGCommonApplication.getContext()));
			String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
			Time currentTime = new Time();
			currentTime.setToNow();
			// Whole seconds: toMillis returns milliseconds, so 1234567890123 ms becomes
			// "1234567890".
			String clienttime = String
					.valueOf(currentTime.toMillis(false) / 1000);

			// The server can recompute this hash only if appid, appkey, clientver and clienttime
			// are joined in exactly this order with no separators, and the same clienttime string
			// also goes into the body and into p.
			String sign = appid + appkey + clientver + clienttime;
			Md5Helper md5Helper = new Md5Helper();
			String key = md5Helper.hash(sign);

			JSONObject jobj = new JSONObject();
			try {
				jobj.put("appid", appid);
				jobj.put("clientver", clientver);
				jobj.put("mid", mid);
				jobj.put("clienttime", clienttime);
				jobj.put("key", key);
				jobj.put("userid", userId);
				jobj.put("type", 2);

				// p holds only clienttime and userid as JSON, encrypted with the key string read
				// from config under listenUsersdkparamApprsa.
				HashMap map = new HashMap();
				map.put("clienttime", clienttime);
				map.put("userid", userId);
				String p = CodeUtils.toJson(map);

				p = ParamEncryptor
						.encrypt(
								p,
								ConfigManager2
										.getInstance()
										.getString(
												ListenConfigKeys.listenUsersdkparamApprsa));
				jobj.put("p", p);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// After a JSONException the remaining puts are skipped, but the partly filled object
			// is still sent; if UTF-8 encoding fails, the method returns null.
			StringEntity paramEntity = null;
			try {
				paramEntity = new StringEntity(jobj.toString(), "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return paramEntity;
		}

		@Override
		public String getRequestModuleName() {
			return "User-Grade";
		}

		@Override
		public boolean isFlagged() {
			return true;
		}

	}

	/**
	 * Keeps the response body between setContent and getResponseData; the header and body
	 * callbacks do nothing here.
	 */
	private class UserGradeResponseParser extends AbsResponseCallback<UserGradeResult> {

		private String responseBody;

		@Override
		public void onResponseBody(int code, String message, int extra, byte[] data) {

		}

		@Override
		public void onResponseHeaders(int code, String message, int extra, Header[] headers) {

		}

		@Override
		public void setContent(byte[] bytes) {
			if (bytes != null) {
				// Decodes with the platform default charset.
				responseBody = new String(bytes);
			}
		}

		@Override
		public void getResponseData(UserGradeResult userGradeResult) {
			try {
				JSONObject jobj = new JSONObject(responseBody);
				// Only status 1 fills the grade fields; any other status leaves them at 0 and
				// copies just error_code and status.
				if (jobj.optInt("status") == 1) {
					// 如果获取成功，则更新用户等级数据模型
					JSONObject data = jobj.optJSONObject("data");
					userGradeResult.grade = data.optInt("p_grade");
					// The point fields arrive as strings and go through parseFloat. A missing one
					// yields "" and throws, which skips the errorCode and status assignments
					// below, so the result reads as status 0. Only p_speed has a fallback, "1",
					// which gives speed 1.0.
					userGradeResult.gradePoint = Float.parseFloat(data
							.optString("p_grade_point"));
					userGradeResult.nextGrade = data.optInt("p_next_grade");
					userGradeResult.nextGradePoint = Float.parseFloat(data
							.optString("p_next_grade_point"));
					userGradeResult.currentPoint = Float.parseFloat(data
							.optString("p_current_point"));
					userGradeResult.speed = Float.parseFloat(data.optString(
							"p_speed", "1"));
				}

				userGradeResult.errorCode = jobj.optInt("error_code");
				userGradeResult.status = jobj.optInt("status");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

	}

	/**
	 * Plain holder filled by the parser, by parseGrade or by fromUpgradeMessage; status 1 means
	 * the data is usable.
	 */
	public static class UserGradeResult {

		// 状态，0表示获取数据失败，1表示获取成功
		public int status;
		// 请求返回的错误码
		public int errorCode;

		// 当前等级
		public int grade;
		// 当前积分
		public float gradePoint;
		// 下一等级
		public int nextGrade;
		// 下一积分
		public float nextGradePoint;
		// 当前自己的积分
		public float currentPoint;
		// 加速倍数
		public float speed;
		// 网络消息id
		public long msgId;

		@Override
		public String toString() {
			// Writes six fields in the order parseGrade and toGradeJson read them back; status,
			// errorCode and msgId are left out.
			return grade + "," + gradePoint + "," + nextGrade + ","
					+ nextGradePoint + "," + currentPoint + "," + speed;
		}

		public static UserGradeResult parseGrade(String para) {

			if (StringUtils.isEmpty(para)) {
				return null;
			}
			String[] split = para.split(",");
			// Needs at least six fields. For example, "3,120.0,4,200.0,150.0,1.5" gives grade 3,
			// gradePoint 120, nextGrade 4, nextGradePoint 200, currentPoint 150 and speed 1.5. A
			// non-numeric field throws NumberFormatException to the caller.
			if (split == null || split.length <= 5) {
				return null;
			}

			UserGradeResult result = new UserGradeResult();
			result.grade = Integer.parseInt(split[0]);
			result.gradePoint = Float.parseFloat(split[1]);
			result.nextGrade = Integer.parseInt(split[2]);
			result.nextGradePoint = Float.parseFloat(split[3]);
			result.currentPoint = Float.parseFloat(split[4]);
			result.speed = Float.parseFloat(split[5]);
			return result;
		}

		/**
		 * Reads only the first message returned by MsgStatistics.queryMessages and takes msgId and
		 * p_grade from it; the other grade fields stay 0.
		 */
		public static UserGradeResult fromUpgradeMessage(String userId) {
			MsgListEntity msgListEntity = MsgStatistics.queryMessages(userId,
					-1, 1);
			if (msgListEntity == null || msgListEntity.messages == null
					|| msgListEntity.messages.size() <= 0) {
				return null;
			}

			if (StringUtils.isEmpty(msgListEntity.messages.get(0).message)) {
				return null;
			}

			try {
				UserGradeResult result = new UserGradeResult();
				JSONObject json = new JSONObject(
						msgListEntity.messages.get(0).message);

				// msgId is later compared against the read message id of the first extra record.
				result.msgId = msgListEntity.messages.get(0).msgid;
				// p_grade
				result.grade = json.optInt("p_grade");

				List<MsgExtra> msgExtras = MsgStatistics.queryExtras(userId);
				// status tells whether the message is still unhandled. With no extras it is 1;
				// otherwise it is 0 once the first extra's locRdMsgId has reached msgId. For
				// example, locRdMsgId 42 with msgId 42 gives 0, while locRdMsgId 41 gives 1.
				if (msgExtras == null || msgExtras.size() == 0) {
					// 未处理过
					result.status = 1;
				} else {
					// 最新消息已处理过
					if (msgExtras.get(0).locRdMsgId >= result.msgId) {
						result.status = 0;
					} else {
						// 存在最新消息未处理
						result.status = 1;
					}
				}

				return result;
			} catch (JSONException e) {
				// A message body that is not JSON is logged when debug logging is on, and the
				// method then returns null.
				if (DebugLog.enabled) {
					DebugLog.log("com.zaltatro.common.userCenter.protocol.UserGradeResult",
							"用户等级升级通知提醒消息体格式不正确");
				}
			}

			return null;
		}

		public static JSONObject toGradeJson(String para)
		{
			try {
				if (!StringUtils.isEmpty(para)) {
					JSONObject json = new JSONObject();
					// Expects the six-field string produced by toString and stores each value as a
					// string rather than a number; a null or empty input returns null.
					String[] split = para.split(",");
					
					// p_grade
					json.put("p_grade", split[0]);
					// p_grade_point
					json.put("p_grade_point", split[1]);
					// p_next_grade
					json.put("p_next_grade", split[2]);
					// p_next_grade_point
					json.put("p_next_grade_point", split[3]);
					// p_current_point
					json.put("p_current_point", split[4]);
					// p_speed
					json.put("p_speed", split[5]);					
					return json;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}

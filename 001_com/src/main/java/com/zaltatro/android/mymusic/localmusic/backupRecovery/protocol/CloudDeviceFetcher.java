/*
 * Fetches the user's cloud-backup device list in one call and turns the JSON reply into a
 * DeviceInforsResult. DeviceInforsParams supplies the POST target from config, and
 * DeviceInforsRequest, built with that request's encryption key and IV, decrypts the raw body in
 * setContent and parses it when fetch asks for the data afterwards. The result is filled only as
 * far as the reply checks out: a success status, a user id equal to the logged-in user and a
 * non-zero count; the device entries are sorted newest first.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.bean.DeviceInforsResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceFetcher {
	/**
	 * Returns null only when execute or getResponseData throws out to here; a reply that fails to
	 * decrypt or parse still returns the result, with whatever fields parsing reached.
	 */
	public DeviceInforsResult fetch() {
		final DeviceInforsResult result = new DeviceInforsResult();
		final CloudRequest params = new DeviceInforsParams();
		// The request's encryption key and IV go into the constructor parameters named userId and
		// token.
		ResponseCallback responseCallback = new DeviceInforsRequest(params
				.getEncryptKey(), params.getEncryptIv());
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(params, responseCallback);
			// Parsing runs only after execute returns, reading the body that setContent stored
			// during the call.
			responseCallback.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
			if (DebugLog.enabled)
				DebugLog.log("GetCloudDeviceInforsProtocol",
						"请求设备号接口发生异常");
			return null;
		}
		return result;
	}

	class DeviceInforsRequest extends DecryptingRequest<DeviceInforsResult> {
		/**
		 * Decrypted body; stays null when decryption fails, which makes parseResult return without
		 * touching the result.
		 */
		private String responseJson;

		public DeviceInforsRequest(String userId, String token) {
			super(userId, token);
		}

		@Override
		public void setContent(byte[] response) {
			try {
				// Decryption errors are swallowed here, so fetch still returns a non-null result
				// with nothing set by parsing.
				responseJson = decrypt(response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The body and header callbacks do nothing; parsing relies only on what setContent stored.
		 */
		@Override
		public void onResponseBody(int code, String status, int requestCode,
				byte[] response) {

		}

		@Override
		public void onResponseHeaders(int code, String status, int requestCode,
				Header[] headers) {

		}

		@Override
		public void getResponseData(DeviceInforsResult result) {
			parseResult(result);
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		private void parseResult(DeviceInforsResult result) {
			if (TextUtils.isEmpty(responseJson))
				return;
			if (DebugLog.enabled)
				DebugLog.log("GetCloudDeviceInforsProtocol", "请求返回结果: "
						+ responseJson);
			try {
				JSONObject jsonObj = new JSONObject(responseJson);
				// Status is stored before the other checks, so a status-1 result may still carry
				// no user id or devices when the data is missing or belongs to another user.
				result.setStatus(jsonObj.optInt("status"));
				if (jsonObj.optInt("status") == 1) {
					if (DebugLog.enabled)
						DebugLog.log("GetCloudDeviceInforsProtocol", "请求返回成功");
					JSONObject dataObj = jsonObj.optJSONObject("data");
					if (dataObj != null) {
						long curUserId = UserVipHelper.getLoginUserId();
						long userId = dataObj.optLong("userId");
						// A reply for a user other than the one now logged in is dropped, leaving
						// only the status set.
						if (curUserId == userId) {
							result.setUserId(userId);
							// mver defaults to -1 when the field is absent, unlike count, which
							// defaults to 0.
							result.setMver(dataObj.optInt("mver", -1));
							result.setCount(dataObj.optInt("count"));
							// A count of 0 ends parsing before the info array is read, so the
							// devices stay unset even if the array has entries.
							if (result.getCount() == 0) {
								if (DebugLog.enabled)
									DebugLog.log("GetCloudDeviceInforsProtocol",
											"云端无对应收藏的设备列表");
								return;
							}
							JSONArray jsonArray = dataObj.optJSONArray("info");
							if (jsonArray != null && jsonArray.length() > 0) {
								ArrayList<DeviceInforsResult.DeviceSubEntity> devices = new ArrayList<DeviceInforsResult.DeviceSubEntity>();
								for (int i = 0; i < jsonArray.length(); i++) {
									DeviceInforsResult.DeviceSubEntity entity = new DeviceInforsResult.DeviceSubEntity();
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									if (jsonObject != null) {
										entity.deviceId = jsonObject
												.optString("dev_mid");
										if (TextUtils
												.isEmpty(entity.deviceId)) {
											// Entries without a device id are skipped; the logged
											// index i still counts them.
											continue;
										}
										entity.vmid = jsonObject
												.optInt("dev_vmid");
										if (DebugLog.enabled)
											DebugLog.log(
													"GetCloudDeviceInforsProtocol",
													"vmid: " + entity.vmid);
										// Type defaults to -1 when absent; MultiDeviceListAdapter
										// shows no platform label for such a value.
										entity.type = jsonObject.optInt(
												"dev_type", -1);
										entity.version = jsonObject
												.optInt("dev_ver");
										entity.name = jsonObject
												.optString("dev_name");
										if (DebugLog.enabled)
											DebugLog.log(
													"GetCloudDeviceInforsProtocol",
													"第" + (i + 1) + "个设备: "
															+ entity.name);
										entity.fileCount = jsonObject
												.optLong("dev_fcount");
										entity.updateTime = jsonObject
												.optLong("dev_utime");
										devices.add(entity);
									}
								}
								// Sorts newest update time first: times 100, 300, 200 become 300,
								// 200, 100. signum keeps the long difference from being cut down
								// to an int.
								Collections
										.sort(
												devices,
												new Comparator<DeviceInforsResult.DeviceSubEntity>() {
													public int compare(
															DeviceInforsResult.DeviceSubEntity lhs,
															DeviceInforsResult.DeviceSubEntity rhs) {
														return Long
																.signum(rhs.updateTime
																		- lhs.updateTime);
													}
												});
								result.setDevices(devices);
							} else if (DebugLog.enabled)
								DebugLog.log("GetCloudDeviceInforsProtocol",
										"请求返回的实体中的数组为空");
						} else if (DebugLog.enabled)
							DebugLog.log("GetCloudDeviceInforsProtocol",
									"返回实体中的userid跟请求的不一样");
					} else if (DebugLog.enabled)
						DebugLog.log("GetCloudDeviceInforsProtocol", "请求返回实体为空");
				} else {
					if (DebugLog.enabled)
						DebugLog.log("GetCloudDeviceInforsProtocol", "请求返回失败");
					// For any status other than 1 only the error code is stored; a missing code
					// reads as 0.
					result.setErrorCode(jsonObj.optInt("error_code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (DebugLog.enabled)
					DebugLog.log("GetCloudDeviceInforsProtocol", "解析异常");
			}
		}

	}

	/**
	 * 请求参数
	 */
	class DeviceInforsParams extends CloudRequest {

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getUrl() {
			// Looked up from ConfigManager2 each time the URL is requested; the request carries no
			// body.
			return ConfigManager2.getInstance().getString(
					AppConfigKeys.LISTEN_LOCALLIST_URL_GET_VERSION);
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestModuleName() {
			return "GetCloudDeviceInforsProtocol";
		}
	}
}

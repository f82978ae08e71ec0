/*
 * Sends a signed user-info verification request and turns the reply into a
 * ValueHolder<VerifyResult>. The VerifyRequest constructor gathers device, account and config
 * values into a parameter map and signs it with SignUtils. RequestExecutor2 posts that map as JSON
 * to a configured URL and feeds the reply to a ResponseHandler. The handler keeps the UTF-8 body
 * it receives, and getResponseData, called after execute returns, parses it into status, error
 * code and an optional codeDesc.
 */
package com.zaltatro.common.userinfo.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.ValueHolder;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userinfo.entity.VerifyResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UserDataUtil;
import com.zaltatro.fanxing.telemetry.DeviceInfo2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class UserInfoVerifier {

    public ValueHolder<VerifyResult> requestUserInfoVerify(String eventid,
	    String xForwardedFor, int vType, String verifyCode) {
	ValueHolder<VerifyResult> ret = new ValueHolder<VerifyResult>();
	VerifyRequest verifyRequest = new VerifyRequest(eventid, xForwardedFor,
		vType, verifyCode);
	ResponseHandler responseHandler = new ResponseHandler();
	// Request failures are only logged. The handler is still read, so the caller gets state 0 when
	// no body arrived.
	try {
	    RequestExecutor2.create().execute(verifyRequest, responseHandler);
	} catch (Exception e) {
	    DebugLog.logWarning(e);
	}
	responseHandler.getResponseData(ret);
	return ret;
    }

    private final static class VerifyRequest extends BaseProtocol {

	private HashMap<String, Object> params;

	public VerifyRequest(String eventid, String xForwardedFor, int vType,
		String verifyCode) {
	    Context context = KGCommonApplication.getContext();

	    // Stays 0 when there is no current user data.
	    int registerTime = 0;
	    long userId = UserVipHelper.getLoginUserId();
	    long appId = ConfigManager2.getInstance().getLong(
		    ListenConfigKeys.listenUsersdkparamAppid);
	    int clientVer = CodeUtils.getVersionCode(context);
	    // register time is sent in seconds
	    if (UserDataUtil.getCurrentUserData() != null) {
		// Example: 1,600,000,000,000 divided by 1000 gives 1,600,000,000, which fits in an int.
		registerTime = (int) (UserDataUtil.getCurrentUserData()
			.getRegTime() / 1000);
	    }
	    String appkey = ConfigManager2.getInstance().getString(
		    ListenConfigKeys.listenUsersdkparamAppkey);
	    String macAddress = DisplayUtils.getMacAddress(false);
	    params = new HashMap<String, Object>();
	    params.put("appid", appId);
	    params.put("clientver", clientVer);
	    params.put("timestamp", System.currentTimeMillis() / 1000);
	    params.put("clientip", DeviceInfo2.getWifiIp(context));
	    params.put("mid", DisplayUtils.getMid(context));
	    params.put("userid", userId);
	    params.put("v_type", vType);
	    params.put("verifycode", verifyCode);
	    params.put("eventid", eventid);
	    params.put("registerTime", registerTime);
	    params.put("xForwardedFor", xForwardedFor);
	    params.put("macAddress", macAddress);
	    // The signature covers every parameter above but not itself, so "sign" must be added after
	    // signing. The app key enters only the hash and is never sent.
	    String sign = SignUtils.signParams(params, appkey);
	    params.put("sign", sign);
	}

	@Override
	public String getUrl() {
	    // The configured value is used as the full URL, with no path appended.
	    String host = ConfigManager2.getInstance().getString(
		    ListenConfigKeys.listenUsermoduleVerifycodeVerifyUserInfo);
	    return host;
	}

	@Override
	public HttpEntity getPostRequestEntity() {
	    String str = CodeUtils.toJson(params);
	    HttpEntity entity = null;
	    try {
		// The one-argument StringEntity uses the library's default charset. If it throws, null is
		// returned as the body.
		entity = new StringEntity(str);
	    } catch (UnsupportedEncodingException e) {
		DebugLog.logWarning(e);
	    }
	    return entity;
	}

	@Override
	public String getMethod() {
	    return "POST";
	}

	@Override
	public String getRequestModuleName() {
	    return "verify_user_info";
	}

    }

    private final static class ResponseHandler implements
	    ResponseCallback<ValueHolder<VerifyResult>> {
	/**
	 * Written by setContent or onResponseBody and read by getResponseData. The later write wins,
	 * and empty content leaves the previous value.
	 */
	public String responseBody;

	@Override
	public void setContent(byte[] content) {
	    if (content != null && content.length > 0) {
		try {
		    responseBody = new String(content, "UTF-8");
		} catch (Exception e) {
		    DebugLog.logWarning(e);
		}
	    }
	}

	@Override
	public ResponseTypeChecker.ResponseChecker getResponseType() {
	    return ResponseTypeChecker.ResponseChecker.xmlChecker;
	}

	@Override
	public void onResponseBody(int errorType, String content,
		int statusCode, byte[] origin) {
	    if (origin != null && origin.length > 0) {
		try {
		    responseBody = new String(origin, "UTF-8");
		} catch (Exception e) {
		    // do nothing
		}
	    }
	}

	@Override
	public void onResponseHeaders(int errorType, String content,
		int statusCode, Header[] headers) {

	}

	@Override
	public void getResponseData(ValueHolder<VerifyResult> ret) {
	    if (ret == null) {
		return;
	    }
	    // Starting at 0 means each early return and each parse failure leaves the holder in state
	    // 0.
	    ret.setState(0);
	    if (TextUtils.isEmpty(responseBody)) {
		return;
	    }

	    try {
		JSONObject jsonRoot = new JSONObject(responseBody);

		// Missing status or error_code fields default to 0; error_code goes into the extra slot.
		ret.setState(jsonRoot.optInt("status", 0));
		ret.setExtra(jsonRoot.optInt("error_code", 0));

		// No VerifyResult is attached unless the holder reports ready after taking the status.
		if (!ret.isReady()) {
		    return;
		}

		VerifyResult result = new VerifyResult();
		// The value is attached before data is read, so a ready reply without a data object yields
		// a VerifyResult with no codeDesc set.
		ret.setValue(result);
		JSONObject data = jsonRoot.optJSONObject("data");
		if (data != null) {
		    result.setCodeDesc(data.optString("codeDesc"));
		}
	    } catch (Exception e) {
		if (DebugLog.enabled) {
		    DebugLog.logError(e);
		}
		// Resetting here covers failures after the status was set. Extra and value keep whatever
		// was set before the failure.
		ret.setState(0);
	    }
	}
    }
}

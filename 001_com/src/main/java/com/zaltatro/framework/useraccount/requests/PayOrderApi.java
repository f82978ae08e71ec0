/*
 * Builds and sends signed, encrypted order requests for VIP purchases and sign or unsign actions,
 * and parses the JSON reply into an OrderResult. Each public method creates a PayRequest with a
 * mode, attaches the session key and type as hash and source_id, runs it with RequestExecutor2
 * through an OrderCallback, then asks the callback to fill the result. The mode chooses which
 * fields go into the encrypted JSON, how the MD5 key is made and which config key gives the URL.
 * The order calls record failures in lastError, read through getLastError; the mode 2 and 4 calls
 * never touch it.
 */
package com.zaltatro.framework.useraccount.requests;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.SecureRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.util.AccountErrorUtil;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.player.KGKey;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * VIP 下单、签约与解绑请求
 */
public class PayOrderApi {

	/**
	 * Sent as the hash field when non-empty.
	 */
	String sessionKey;
	/**
	 * Sent as source_id unless it is -1.
	 */
	int sessionType;
	/**
	 * Starts null and keeps its value until a later failure overwrites it; successful calls do not
	 * clear it.
	 */
	private NetTaskInfo lastError;

	public PayOrderApi(String sessionKey, int sessionType) {
		this.sessionKey = sessionKey;
		this.sessionType = sessionType;
	}

	public NetTaskInfo getLastError() {
		return lastError;
	}

	/**
	 * Same as requestOrderWithCoupon with an empty coupon, which the default branch then leaves
	 * out of the JSON.
	 */
	public OrderResult requestOrder(int paytype, int cardtype, int month,
			int vipType, int product) {
		return requestOrderWithCoupon(paytype, cardtype, month, vipType,
				product, "");
	}

	/**
	 * Uses the six-argument constructor, so mode stays 0 and the request takes the default branch
	 * carrying paytype, cardtype and product.
	 */
	public OrderResult requestOrderWithCoupon(int paytype, int cardtype,
			int month, int vipType, int product, String coupon) {
		PayRequest request = new PayRequest(paytype, cardtype, month, vipType,
				product, coupon);

		request.setHashAndSourceId(sessionKey, sessionType);

		ResponseCallback callback = new OrderCallback();
		OrderResult result = new OrderResult();
		RequestExecutor2 executor= RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {

			// On an execute exception the callback's network info becomes the error and null is
			// returned; that info is null if setNetTaskInfo was never called.
			lastError = ((OrderCallback) callback).getNetInfo();
			return null;
		}

		callback.getResponseData(result);
		// Any status other than "1" (non-zero errno, no body, or unparsable JSON) turns msg into
		// lastError; msg is null in the last two cases.
		if (!"1".equals(result.status)) {
			lastError = AccountErrorUtil.createErrorInfo(result.msg, 1);
		}
		return result;
	}

	/**
	 * 请求VIP 订单（mode 1）
	 */
	public OrderResult requestVipOrder(int month, int paytype, int autotype,
			String coupon) {

		// The five-argument constructor takes (month, vipType, autoType, mode, coupon), so paytype
		// fills the request's viptype field and autotype is sent only when positive.
		PayRequest request = new PayRequest(month, paytype, autotype, 1, coupon);

		request.setHashAndSourceId(sessionKey, sessionType);

		ResponseCallback callback = new OrderCallback();
		OrderResult result = new OrderResult();
		RequestExecutor2 executor= RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {

			lastError = ((OrderCallback) callback).getNetInfo();
			return null;
		}

		callback.getResponseData(result);
		if (!"1".equals(result.status)) {
			lastError = AccountErrorUtil.createErrorInfo(result.msg, 1);
		}
		return result;
	}

	/**
	 * 发送 mode 2 请求（微信解绑地址）
	 */
	public OrderResult queryPayState() {

		// Mode-only constructor: month, vipType, payType and the rest stay 0, and the mode 2
		// branch sends only user id, time, tv, hash, source_id and the key.
		PayRequest request = new PayRequest(2);

		request.setHashAndSourceId(sessionKey, sessionType);

		ResponseCallback callback = new OrderCallback();
		OrderResult result = new OrderResult();
		RequestExecutor2 executor= RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {

			// Unlike the order calls, a failure here leaves lastError as it was.
			return null;
		}
		callback.getResponseData(result);
		return result;

	}

	/**
	 * 发送 mode 3 请求（支付宝签约地址）
	 */
	public OrderResult requestRenewOrder(int month, int paytype, int autotype,
			String coupon) {
		// Same flow as requestVipOrder but mode 3, which fixes paytype 80 in both the JSON and the
		// signed key.
		PayRequest request = new PayRequest(month, paytype, autotype, 3, coupon);

		request.setHashAndSourceId(sessionKey, sessionType);

		ResponseCallback callback = new OrderCallback();
		OrderResult result = new OrderResult();
		RequestExecutor2 executor = RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {

			lastError = ((OrderCallback) callback).getNetInfo();
			return null;
		}
		callback.getResponseData(result);
		if (!"1".equals(result.status)) {
			lastError = AccountErrorUtil.createErrorInfo(result.msg, 1);
		}
		return result;
	}

	/**
	 * 发送 mode 4 请求（支付宝解绑地址）
	 */
	public OrderResult queryOrderHistory() {

		// Mode 4 shares the mode 2 field list and key rule; only the config key differs.
		PayRequest request = new PayRequest(4);

		request.setHashAndSourceId(sessionKey, sessionType);

		ResponseCallback callback = new OrderCallback();
		OrderResult result = new OrderResult();
		RequestExecutor2 executor= RequestExecutor2.create();
		try {
			executor.execute(request, callback);
		} catch (Exception e) {

			return null;
		}
		callback.getResponseData(result);
		return result;

	}

	/**
	 * Inner class, so each instance belongs to a PayOrderApi; fields stay null until OrderCallback
	 * fills them.
	 */
	public class OrderResult {

		public String status;
		public String msg, data;
		public String orderNumber;
		
	}

	public static class PayRequest extends ProtocolRequest implements SecureRequest {

		public int payType = 0;
		/**
		 * 0 unless a mode constructor sets it; any value other than 1 to 4 takes the plain
		 * recharge branch.
		 */
		private int mode = 0;
		private int cardType;
		private int month;
		private int vipType;

		private int productId;
		private String couponId;
		String hash;
		/**
		 * -1 means omit source_id; the default 0 is sent when setHashAndSourceId is never called.
		 */
		int sourceId;
		/**
		 * Seconds since the epoch, fixed at construction, so the JSON time, the signed key and
		 * clienttime all carry the same value.
		 */
		private String timestamp;

		public PayRequest(int paytype, int cardtype, int month, int vipType,
				int product, String coupon) {
			this.payType = paytype;
			this.cardType = cardtype;
			this.month = month;
			this.vipType = vipType;
			this.productId = product;
			this.couponId = coupon;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		}

		/**
		 * mode: 1=微信支付 2=微信解绑 3=支付宝签约 4=支付宝解绑，其他为普通充值
		 */
		public PayRequest(int month, int vipType, int autoType, int mode,
				String coupon) {
			this.month = month;
			this.vipType = vipType;
			this.mode = mode;
			this.autoType = autoType;
			this.couponId = coupon;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		}

		private int autoType;

		public PayRequest(int mode) {
			this.mode = mode;
			timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
		}

		/**
		 * Must run before getGetRequestParams for hash and source_id to be included.
		 */
		public void setHashAndSourceId(String s, int sourceid) {
			hash = s;
			sourceId = sourceid;
		}

		@Override
		public String getGetRequestParams() {
			// Every field is written with a trailing comma; the key field appended last closes the
			// object.
			StringBuffer sb = new StringBuffer();

			if (mode == 1) {
				sb.append("{\"kugouid\":\"" + UserVipHelper.getLoginUserId()
						+ "\",");
				sb.append("\"pid\":5,");

				sb.append("\"month\":\"" + month + "\",");
				sb.append("\"viptype\":\"" + vipType + "\",");
				if(autoType > 0){
				    sb.append("\"autotype\":\"" + autoType + "\",");
				}
				if (!TextUtils.isEmpty(couponId)) {
					sb.append("\"couponid\":\"" + couponId + "\",");
				}
				sb.append("\"time\":\"" + timestamp + "\",");
				sb.append("\"sources\":\"web\",");
				// paytype is a constant 50 in mode 1, not the payType field.
				sb.append("\"paytype\":\"" + 50 + "\",");
				sb.append("\"tv\":\"" + CodeUtils.getVersionCode(KGCommonApplication.getContext())
						+ "\",");
				if (!TextUtils.isEmpty(hash)) {
					sb.append("\"hash\":\"" + hash + "\",");
				}
				if (sourceId != -1) {
					sb.append("\"source_id\":\"" + sourceId + "\",");
				}
			} else if (mode == 2 || mode == 4) {
				sb.append("{\"kugouid\":\"" + UserVipHelper.getLoginUserId()
						+ "\",");
				sb.append("\"time\":\"" + timestamp + "\",");
				sb.append("\"tv\":\"" + CodeUtils.getVersionCode(KGCommonApplication.getContext())
						+ "\",");
				if (!TextUtils.isEmpty(hash)) {
					sb.append("\"hash\":\"" + hash + "\",");
				}
				if (sourceId != -1) {
					sb.append("\"source_id\":\"" + sourceId + "\",");
				}
			} else if (mode == 3) {
				sb.append("{\"kugouid\":\"" + UserVipHelper.getLoginUserId()
						+ "\",");
				sb.append("\"pid\":5,");
				sb.append("\"month\":\"" + month + "\",");
				sb.append("\"viptype\":\"" + vipType + "\",");
                if(autoType > 0){
                  sb.append("\"autotype\":\"" + autoType + "\",");
                 }
				if (!TextUtils.isEmpty(couponId)) {
					sb.append("\"couponid\":\"" + couponId + "\",");
				}
				sb.append("\"time\":\"" + timestamp + "\",");
				sb.append("\"sources\":\"web\",");
				sb.append("\"paytype\":\"" + 80 + "\",");
				sb.append("\"tv\":\"" + CodeUtils.getVersionCode(KGCommonApplication.getContext())
						+ "\",");
				if (!TextUtils.isEmpty(hash)) {
					sb.append("\"hash\":\"" + hash + "\",");
				}
				if (sourceId != -1) {
					sb.append("\"source_id\":\"" + sourceId + "\",");
				}
			} else {
				sb.append("{\"kugouid\":\"" + UserVipHelper.getLoginUserId()
						+ "\",");
				sb.append("\"pid\":5,");
				sb.append("\"month\":\"" + month + "\",");
				sb.append("\"viptype\":\"" + vipType + "\",");
				sb.append("\"time\":\"" + timestamp + "\",");
				sb.append("\"paytype\":\"" + payType + "\",");
				sb.append("\"cardtype\":\"" + cardType + "\",");
				sb.append("\"product\":\"" + productId + "\",");
				sb.append("\"tv\":\"" + CodeUtils.getVersionCode(KGCommonApplication.getContext())
						+ "\",");
				if (!TextUtils.isEmpty(couponId)) {
					sb.append("\"couponid\":\"" + couponId + "\",");
				}
				if (!TextUtils.isEmpty(hash)) {
					sb.append("\"hash\":\"" + hash + "\",");
				}
				if (sourceId != -1) {
					sb.append("\"source_id\":\"" + sourceId + "\",");
				}
			}

			// The signed string differs per mode; e.g. mode 1 with month 12, user id "123",
			// vipType 1 and timestamp "1000" gives "505web1212311000" before MD5.
			String key = null;
			if (mode == 1) {
				key = String.valueOf(50) + String.valueOf(5) + "web"
						+ String.valueOf(month)
						+ UserVipHelper.getLoginUserId()
						+ String.valueOf(vipType) + timestamp;
			} else if (mode == 2 || mode == 4) {
				key = UserVipHelper.getLoginUserId() + timestamp;

			} else if (mode == 3) {
				key = String.valueOf(80) + String.valueOf(5) + "web"
						+ String.valueOf(month)
						+ UserVipHelper.getLoginUserId()
						+ String.valueOf(vipType) + timestamp;
			} else {
				// Default branch order is user id, productId, vipType, month, timestamp: "123", 7,
				// 1, 12, "1000" give "12371121000".
				key = UserVipHelper.getLoginUserId() + String.valueOf(productId)
						+ String.valueOf(vipType) + String.valueOf(month)
						+ timestamp;
			}
			if(DebugLog.isDebug)
			DebugLog.log("test", "pay request key=" + key);
			key = new Md5Helper().getMd5(key, "UTF-8");
			sb.append("\"key\":\"" + key + "\"}");

			// The whole JSON, key included, is encrypted by KGKey.encryptPAY and sent only as the
			// code parameter.
			String data = KGKey.encryptPAY(sb.toString());
			if(DebugLog.isDebug)
			DebugLog.log("test", "pay request data:" + sb + ",code=" + data);
			String param = "&code=" + data + "&mid="
					+ DisplayUtils.getMid(KGCommonApplication.getContext());

			// Fallback when the configured app id is missing or not a number, since Long.valueOf
			// then throws.
			long appId = 2590;

			try {
				appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
			} catch (Exception e) {
			}

			// The login user id and timestamp are also sent as plain query parameters next to the
			// encrypted code.
			return param + "&kugouid=" + UserVipHelper.getLoginUserId()
					+ "&clienttoken=" + UserVipHelper.getTokenOrCloud()
					+ "&clientappid=" + appId + "&clientver="
					+ (CodeUtils.getVersionCode(KGCommonApplication.getContext()))
					+ "&clienttype=android&clienttime=" + timestamp;
		}

		/**
		 * 开关为 1 时使用 V2 地址
		 */
		private boolean isNewPayEnabled() {
			// An unset switch counts as 1, so the V2 keys are the default.
			return ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_SWITCHPARAM_VIP_ORDER_USE_HTTPS, 1) == 1;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "User";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public boolean isSecure() {
			return true;
		}

		@Override
		public ConfigKey getConfigKey() {
			// Modes 2 and 4 have no V2 alternative and ignore the switch.
			if (mode == 1) {
				if (isNewPayEnabled())
					return AppConfigKeys.LISTEN_VIP8_MOBILE_WXPAY_V2;
				else return AppConfigKeys.LISTEN_VIP8_MOBILE_WXPAY;
			} else if (mode == 2) {
				return AppConfigKeys.LISTEN_VIP8_MOBILE_WXUNSIGN;
			} else if (mode == 3) {
				if (isNewPayEnabled())
					return AppConfigKeys.LISTEN_VIP8_MOBILE_ALISIGN_V2;
				else return AppConfigKeys.LISTEN_VIP8_MOBILE_ALISIGN;
			} else if (mode == 4) {
				return AppConfigKeys.LISTEN_VIP8_MOBILE_ALIUNSIGN;
			} else {
				if (isNewPayEnabled())
					return AppConfigKeys.LISTEN_VIPMODULE_URL_RECHARGE_V2;
				else
					return AppConfigKeys.LISTEN_VIPMODULE_URL_RECHARGE;
			}
		}

	}

	public static class OrderCallback extends ApmListener<OrderResult>{

		private String responseText;
		private NetTaskInfo netInfo;

		@Override
		public void setContent(byte[] data) {
			// Passed up first so the parent's handling runs before the bytes are decoded here.
			super.setContent(data);
			if (data != null && data.length > 0) {
				try {
					responseText = new String(data, "UTF-8");
				} catch (Exception e) {
				}
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void getResponseData(OrderResult result) {
			// Leaves result untouched when no body was stored; status becomes "1" only for errno
			// 0.
			if (result != null && !TextUtils.isEmpty(responseText)) {
				try {

					JSONObject data = new JSONObject(responseText);

					int errno = data.getInt("errno");
					if (errno == 0) {
						result.status = "1";
						result.data = data.getString("data");
                        // optString gives an empty string rather than throwing when ordernumber is
                        // absent.
                        result.orderNumber = data.optString("ordernumber");
					} else {
						result.msg = String.valueOf(errno);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        @Override
		public void setNetTaskInfo(NetTaskInfo netTaskInfo) {
			// Only source for getNetInfo, which PayOrderApi reads after an execute exception.
			netInfo = netTaskInfo;
		}

		public NetTaskInfo getNetInfo() {
			return netInfo;
		}
	}

}

/*
 * Sends one string to the gateway as the signed parameter "s" and returns the gateway's response
 * object.
 */
package com.zaltatro.framework.bilib.request;

import android.text.TextUtils;

import com.zaltatro.framework.bilib.base.GatewayHub;
import com.zaltatro.framework.bilib.base.ParamSigner;
import com.zaltatro.framework.bilib.transport.session.ClientSession;

import java.util.Hashtable;

public class ApiClient {
	
	/**
	 * The signature covers the current time in whole seconds; an empty or null payload, or any
	 * exception while sending, yields null.
	 */
	public ApiResponse request(String gatewayPayload) {
		if (!TextUtils.isEmpty(gatewayPayload)) {
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("s", gatewayPayload);
			long timestamp = System.currentTimeMillis() / 1000;
			params = ParamSigner.sign(params, ClientSession.signKey,
					ClientSession.signSecret, timestamp, true);
			try {
				return GatewayHub.getInstance().send(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * isSuccess looks only at status; resultCode is not consulted.
	 */
	public static class ApiResponse {
		public int status;
		public int resultCode;
		public String data;
		
		public boolean isSuccess() {
			return status == 1;
		}
	}
}

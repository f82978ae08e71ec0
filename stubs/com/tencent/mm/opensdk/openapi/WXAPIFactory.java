// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): only the members this app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Makes the WeChat API. WeChat is not on this host: the app is never installed, nothing is sent
 * (share, sign-in and pay requests report not sent) and no intent comes back from WeChat.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new NoWeChatApi(appId);
	}

	private static class NoWeChatApi implements IWXAPI {
		private String appId;

		NoWeChatApi(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return isWXAppInstalled();
		}

		@Override
		public void unregisterApp() {
			appId = null;
		}

		@Override
		public boolean isWXAppInstalled() {
			return false;
		}

		@Override
		public int getWXAppSupportAPI() {
			return 0;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			return isWXAppInstalled() && appId != null;
		}

		@Override
		public boolean sendResp(BaseResp resp) {
			return isWXAppInstalled() && appId != null;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return false;
		}
	}
}

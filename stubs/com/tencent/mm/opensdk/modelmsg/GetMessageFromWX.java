// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): only the members this app calls.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat asking the app for a message, and the app's answer.
 */
public class GetMessageFromWX {
	public static class Req extends BaseReq {
		public Req(Bundle bundle) {
			transaction = bundle == null ? null : bundle.getString("transaction");
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 3;
		}
	}
}

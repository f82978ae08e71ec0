// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): only the members this app calls.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Asks WeChat to open a web page.
 */
public class OpenWebview {
	public static class Req extends BaseReq {
		public String url;
	}
}

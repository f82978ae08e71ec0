// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk): only the members this app calls.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE = 5;

	public String prepayId;

	@Override
	public int getType() {
		return TYPE;
	}
}

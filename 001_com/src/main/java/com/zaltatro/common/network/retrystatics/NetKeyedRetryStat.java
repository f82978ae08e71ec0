/*
 * Extends the retry statistic so that a protocol request is identified by its config key when it
 * carries one. Otherwise it falls back to the URL-encoded GET parameters, while start-time setup
 * stays in the base begin.
 */
package com.zaltatro.common.network.retrystatics;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.utils.UrlEncodeUtils;

public class NetKeyedRetryStat extends NetRetryStat {

	public NetKeyedRetryStat(Context context) {
		super(context);
	}

	@Override
	public void begin(NetworkRequest2 request) {
		super.begin(request);
		// Prefer the request's config key over its encoded params
		if(request instanceof ProtocolRequest){
			ConfigKey key = ((ProtocolRequest) request).getConfigKey();
			// When the key is null this recomputes the same encoded value that super.begin has
			// already stored.
			requestParams = key != null? key.value: UrlEncodeUtils.urlEncode(request.getGetRequestParams());
		}
		else if(request != null){
			requestParams = UrlEncodeUtils.urlEncode(request.getGetRequestParams());
		}
	}
}

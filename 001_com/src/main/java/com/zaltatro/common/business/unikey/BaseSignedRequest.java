/*
 * Base for GET requests whose query carries os, ver and chnid plus a time-based sign over all
 * parameters. Subclass constructors call super() and then add their own params, so by the time
 * getGetRequestParams runs, every value is already in the table the sign covers.
 */
package com.zaltatro.common.business.unikey;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

public abstract class BaseSignedRequest extends BaseProtocol {
	protected BaseSignedRequest() {
		super();
		// Hashtable rejects null values, so a subclass param that is null throws
		// NullPointerException when put.
		params = new Hashtable<String, Object>();
		params.put("os", "android" + DisplayUtils.getOsVersion());
		params.put("ver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		params.put("chnid", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
	}
	
	@Override
	public String getMethod() {
		return "GET";
	}
	
	@Override
	public HttpEntity getPostRequestEntity() {
		return null;
	}
	
	@Override
	public String getGetRequestParams() {
		// Sign the query parameters with the current time before the URL is built
		params.put("sign", SecureSignShareUtils.signWithTime("ODFiOGI0YTYyMWZkYzQ4OTMyYjg4NTY2", params, System.currentTimeMillis()));
		
		return super.getGetRequestParams();
	}

}

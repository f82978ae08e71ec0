/*
 * Turns a response data string into a typed result for subclasses. BaseRequest passes network or
 * cache content to deliverContent. On failure it calls onError while statusCode is still 0 and
 * deliverError otherwise. statusCode only changes through setStatusCode.
 */
package com.zaltatro.ktv.android.request;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.utils.DebugLog;

/**************************************************************** 
 * @Title: ResultListener                                       * 
 * @Description: 网络请求的结果监听                                * 
 ****************************************************************/
public abstract class ResultListener<T> {

	protected Class<T> type;
	
	protected int statusCode = 0;

	public ResultListener(Class<T> type) {
		this.type = type;
	}

	public abstract void onSuccess(T entity, boolean fromCache);

	public abstract void onError(int errorCode, String err, ErrorType errorType);

	@SuppressWarnings("unchecked")
	public void deliverContent(final String content, final boolean fromCache) {
		// Boolean requests succeed with true before content is checked, so even empty data yields
		// true.
		if (type == Boolean.class) {
			if (DebugLog.enabled) {
				DebugLog.debug("[response body]: " + "true");
			}
			onSuccess((T) Boolean.valueOf(true), fromCache);
			return;
		}
		
		// Empty or null data yields a null entity, so onSuccess implementations must accept null.
		if (TextUtils.isEmpty(content)) {
			onSuccess(null, fromCache);
			return;
		}
		
		// String requests get the raw data text unparsed.
		if (type == String.class) {
			onSuccess((T) content, fromCache);
			return;
		}
		
		T object = null;
		String err = null;
		try {
			object = new Gson().fromJson(content, type);
		} catch (Exception e) {
			e.printStackTrace();
			err = e.getMessage();
		}
		// A Gson exception or a null parse result both end in onError with code -15.
		if (object != null) {
			onSuccess(object, fromCache);
		} else {
			// Marks the failure as a cache error when the content came from cache, so BaseRequest
			// does not retry the cache.
			onError(-15, "parseContent err: " + err, fromCache ? ErrorType.cache : ErrorType.protocol);
		}
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * By default the HTTP status is dropped; only the first three values reach onError.
	 */
	public void deliverError(int errorCode, String err, ErrorType errorType, int statusCode) {
		onError(errorCode, err, errorType);
	}
}

/*
 * Fills an OperationResult from a JSON reply with status, error_code and data; the caller must
 * pass a non-null result, and an empty reply leaves it unchanged.
 */
package com.zaltatro.common.useraccount.login;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.useraccount.entity.OperationResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser class for OperationResult object
 */
public class AccountStatusParser extends AbsResponseCallback<OperationResult> {

	@Override
	public void getResponseData(OperationResult result) {
		String json = responseString;
		if (TextUtils.isEmpty(json)) return;
	
		try {
			JSONObject jsonObjectSrc = new JSONObject(json);
			
			// optInt yields 0 for a missing or non-numeric status, so that reply ends parsing at
			// the early return below.
			result.status = jsonObjectSrc.optInt("status");
			result.code = jsonObjectSrc.optInt("error_code");
			result.redirectUrl = jsonObjectSrc.optString("data");

			if (result.status == 0) return;

			result.retryCount = jsonObjectSrc.optInt("data");
							
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}	

}

/*
 * Sends a pid and a file name under commonUploadPositionUrl and relays the
 * ClientLogUploadPositionResult to a listener. The URL comes from the sing URL builder and goes to
 * execute3 with an inline callback. The constructor enables setAllowCacheOnError.
 */
package com.zaltatro.ktv.android.request.log;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.ClientLogUploadPositionResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

public class LogUploadPositionRequest extends BaseRequest {

	public LogUploadPositionRequest(Context context) {
		super(context);
		
		setAllowCacheOnError(true);
	}

	public interface LogUploadPositionListener extends
			RequestCallback<ClientLogUploadPositionResult> {
	}

	public void uploadPosition(long pid, String fileName, final LogUploadPositionListener listener) {
		final ConfigKey key = KtvConfigKeys.commonUploadPositionUrl;
		final String url = KtvUrlBuilder.buildSingUrl(key);

		// The params are put before execute3 so that they go with this call.
		putParam("pid", Long.valueOf(pid));
		// The cast binds the call to the Object-typed putParam form.
		putParam("fileName", (Object) fileName);
		
		super.execute3(key, url, new ResultListener<ClientLogUploadPositionResult>(ClientLogUploadPositionResult.class) {

			@Override
			public void onSuccess(ClientLogUploadPositionResult data, boolean fromCache) {
				
				if(listener!=null) {
					listener.onSuccess(data);
				}
				
			}

			@Override
			public void onError(int rspCode, String msg, ErrorType errorType) {
				if(listener!=null) {
					listener.onError(rspCode, msg, errorType);
					
				}
			}
		});
	}
}

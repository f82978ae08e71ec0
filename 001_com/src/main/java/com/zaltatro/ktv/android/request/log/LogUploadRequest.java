/*
 * Sends the pid, fileName, position, fileSize, netType and filePart params under
 * commonFileUploadUrl and relays the ClientLogUploadResult to a listener. All params are put
 * first, then execute3 runs with an inline callback. The constructor enables setAllowCacheOnError.
 */
package com.zaltatro.ktv.android.request.log;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.ClientLogUploadResult;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

public class LogUploadRequest extends BaseRequest {

	public LogUploadRequest(Context context) {
		super(context);

		setAllowCacheOnError(true);
	}

	public interface LogUploadListener extends
			RequestCallback<ClientLogUploadResult> {
	}

	public void upload(long pid, String fileName, long position,
			long fileSize, int netType, String filePart,
			final LogUploadListener listener) {
		final ConfigKey key = KtvConfigKeys.commonFileUploadUrl;
		final String url = KtvUrlBuilder.buildSingUrl(key);

		putParam("pid", Long.valueOf(pid));
		// The Object casts bind fileName and filePart to the Object-typed putParam form. The
		// numbers are boxed explicitly.
		putParam("fileName", (Object) fileName);
		putParam("position", Long.valueOf(position));
		putParam("fileSize", Long.valueOf(fileSize));
		putParam("netType", Integer.valueOf(netType));
		putParam("filePart", (Object) filePart);

		super.execute3(key, url,
				new ResultListener<ClientLogUploadResult>(
						ClientLogUploadResult.class) {

					@Override
					public void onSuccess(ClientLogUploadResult data, boolean fromCache) {
						if (listener != null) {
							listener.onSuccess(data);
						}
					}

					@Override
					public void onError(int rspCode, String msg, ErrorType errorType) {
						if (listener != null) {
							listener.onError(rspCode, msg, errorType);
						}
					}
				});
	}
}

/*
 * Fetches a friend red-point count for the current player and passes it to a
 * FriendRedPointListener. The outcome is reported to ApmReporter under APM_KTV_FRIEND_UPDATE_NUM.
 * The player id is read from the session when loadFriendRedPoint runs, and the request goes
 * through the base class's execute3.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.FriendRedPointNum;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.common.user.KtvUserSession;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

public class FriendRedPointRequest extends BaseRequest {

	public FriendRedPointRequest(Context context) {
		super(context);
	}

	public interface FriendRedPointListener extends RequestCallback<FriendRedPointNum> {}
	
	public void loadFriendRedPoint(final FriendRedPointListener listener) {
		
		putParam("playerId",Long.valueOf(KtvUserSession.getPlayerId()));
		
		final ConfigKey key = KtvConfigKeys.homepageFriendRedpointNumUrl;
		final String url = KtvUrlBuilder.buildHomepageUrl(key);
		ResultListener<FriendRedPointNum> callback = new ResultListener<FriendRedPointNum>(FriendRedPointNum.class) {

			@Override
			public void onSuccess(FriendRedPointNum redPointNum, boolean fromCache) {
				// APM is flagged and ended on success only, before the listener runs, so a
				// listener that throws cannot skip the report. The error path reports nothing
				// here.
				ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_KTV_FRIEND_UPDATE_NUM, true);
				ApmReporter.getInstance().endData(ApmDataEnum.APM_KTV_FRIEND_UPDATE_NUM, -2L);
				if(listener != null){
					listener.onSuccess(redPointNum);
				}
			}

			@Override
			public void onError(int rspCode, String msg, ErrorType errorType) {
				if(listener != null){
					listener.onError(rspCode, msg, errorType);
				}
			}
		};
		super.execute3(key, url, callback);
	}

	/**
	 * Gives the base class the same APM entry that onSuccess reports to.
	 */
	@Override
	protected ApmDataEnum getApmEnum() {
		return ApmDataEnum.APM_KTV_FRIEND_UPDATE_NUM;
	}
}

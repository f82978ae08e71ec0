/*
 * Fetches a user's coin balance. The user id is added as a parameter, the URL comes from config
 * under USER_COIN, and BaseProtocol performs the request. The parsed SGetUserCoin or a failure is
 * delivered to Callback2.
 */
package com.zaltatro.fanxing.navigation;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.pro.http.BaseProtocol;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.ResultCallback;
import com.zaltatro.fanxing.pro.http.ResultListener;

public class UserCoinRequest extends BaseProtocol {
	private static final String TAG = "b";

	public UserCoinRequest(Context context) {
		super(context);
	}
	
	/**
	 * Alias of ResultCallback for SGetUserCoin, with no extra methods.
	 */
	public interface Callback2 extends ResultCallback<SGetUserCoin> {

	}
	
	/**
	 * Requests the coin balance of the given user.
	 */
	public void requestUserCoin(long userId, final Callback2 callback){
		putParam("userId", userId);

		ConfigKey configKey = FanxingConfigKeys.USER_COIN;
		String url = ConfigManager2.getInstance().getString(configKey);
		
		super.requestService(FanxingConfigKeys.USER_COIN, url,
				new ResultListener<SGetUserCoin>(SGetUserCoin.class) {
					
					@Override
					public void deliver(SGetUserCoin massage, long timeoutMills) {
						// With a null callback, success is a no-op.
						if (callback != null){
							callback.onSuccess(massage);
						}
					}

					@Override
					public void onError(int code, String message, ErrorResponse error) {
						// Failures are logged only when DebugLog.isDebug is set, before the
						// callback is told.
						if (DebugLog.isDebug){
							DebugLog.error(TAG, "failed " + message);
						}
						if (callback != null){
							// Only protocol errors keep the server's message; any other kind of
							// error replaces it with a fixed network-error text, while the code
							// and error are passed on unchanged.
							if (error == ErrorResponse.protocol){
								callback.onFailure(code, message, error);
							} else {
								callback.onFailure(code, "网络请求错误", error);
							}
						}
					}
				});
	}



}

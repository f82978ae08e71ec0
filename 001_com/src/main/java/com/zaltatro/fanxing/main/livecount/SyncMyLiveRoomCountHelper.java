/*
 * Single shared helper that fetches how many followed rooms are live and how many are followed in
 * total. It stores both in public fields and posts them as a CMyLiveRoomEvent on the default
 * EventBus. requestLiveRoomCount returns early while getKugouId is not positive or a request is
 * still open. A main-looper Handler fetches again every five minutes once a refreshMessageId
 * message is sent and setContext has been called. reset clears the counts and cancels the pending
 * refresh.
 */
package com.zaltatro.fanxing.main.livecount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.main.entity.CMyLiveRoomEvent;
import com.zaltatro.fanxing.navigation.MyLiveRoomCountRequest;
import com.zaltatro.fanxing.navigation.SMyLiveRoomCount;
import com.zaltatro.fanxing.pro.http.ErrorResponse;

import de.greenrobot.event.EventBus;

public class SyncMyLiveRoomCountHelper {
	private static SyncMyLiveRoomCountHelper instance;

	// 正在获取liveCount，避免重复请求
	private boolean requesting = false;
	// 是否已登录繁星，请求返回 1100031 时置为 false
	private boolean loginValid = true;

	private Context context = null;

	public int liveCount = 0;
	public int totalCount = 0;
	public int pendingLiveCount = 0;
	public int pendingTotalCount = 0;
	public final int refreshMessageId = 10001;

	public static SyncMyLiveRoomCountHelper getInstance() {
		if (instance == null) {
			instance = new SyncMyLiveRoomCountHelper();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Leaves requesting and both pending fields as they are; after the message is removed,
	 * refreshes stop until refreshMessageId is sent again.
	 */
	public void reset() {
		loginValid = true;
		liveCount = 0;
		totalCount = 0;
		refreshHandler.removeMessages(refreshMessageId);
	}

	public void requestLiveRoomCount(Context context) {
		if (DebugLog.isDebug) {
			DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount: isGetingCount=" + requesting + "getKugouId=" + GlobalUserManager.getKugouId() + ";isHaveLoginFx=" + loginValid);
		}
		if ((GlobalUserManager.getKugouId() <= 0 || requesting)) {
			return;
		}

		MyLiveRoomCountRequest request = new MyLiveRoomCountRequest(context);
		// Cleared in each callback branch; until then every further call returns at the guard
		// above.
		requesting = true;
		request.requestMyLiveRoomCount("follow", new MyLiveRoomCountRequest.Callback2() {

			@Override
			public void onSuccess(SMyLiveRoomCount result) {
				// A null result only clears the flag: the counts keep their old values and no
				// event is posted.
				if (result == null) {
					requesting = false;
					return;
				}
				DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount success ... LiveCount ：" + result.getLiveCount() + ";total:" + result.getTotal());
				liveCount = result.getLiveCount();
				totalCount = result.getTotal();

				EventBus.getDefault().post(new CMyLiveRoomEvent(true, result.getLiveCount(), result.getTotal()));
				requesting = false;
				loginValid = true;
			}

			@Override
			public void onFailure(int errorCode, String error, ErrorResponse errorResponse) {
				// reset sets loginValid back to true, so loginValid must be set to false after the
				// reset call. This branch also cancels the refresh timer and posts a zero event
				// marked false.
				if (errorCode == 1100031 || errorCode == 1100031){
					reset();
					liveCount = 0;
					totalCount = 0;
					EventBus.getDefault().post(new CMyLiveRoomEvent(false, 0, 0));
					loginValid = false;
				}
				if (DebugLog.isDebug) {
					DebugLog.log("SyncGetCMyLiveRoomCountHelper", "getCMyLiveRoomCount fail ...code ：" + errorCode + "; msg : " + error);
				}
				requesting = false;

			}
		});
	}

	/**
	 * Handles refreshes on the main thread: after each fetch it queues the next one 5*60*1000 =
	 * 300000 ms later. A non-positive user id or a null context returns without queueing, which
	 * ends the loop.
	 */
	Handler refreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == refreshMessageId) {
				if (GlobalUserManager.getKugouId() <= 0) {
					return;
				}

				if (context != null) {
					requestLiveRoomCount(context);

					refreshHandler.sendEmptyMessageDelayed(refreshMessageId, 5 * 60 * 1000);
				}
			}
		}
	};


}

/*
 * Fetches the login extend info on an io thread and delivers the result on the Android main
 * thread, keeping at most one live subscription per loader. Each call cancels the previous
 * subscription first, so once a newer call starts, an older call's result is dropped. The fetch
 * always passes true and isPlayingPage to LoginExtendInfoProtocol.fetchExtendInfo. A ready,
 * non-null result is logged only when DebugLog is enabled, and an error prints its stack trace.
 */
package com.zaltatro.android.useraccount;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.entity.ValueHolder;
import com.zaltatro.common.userinfo.protocol.LoginExtendInfoProtocol;
import com.zaltatro.common.userinfo.protocol.UserInfoModel;
import com.zaltatro.common.useraccount.utils.AccountPopupHelper;
import com.zaltatro.common.utils.DebugLog;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginExtendInfoLoader {

	/**
	 * The subscription from the most recent call; it is replaced on each call after the old one is
	 * unsubscribed.
	 */
	private Subscription subscription;
	
	public void fetchLoginExtendInfo(final boolean refresh, final boolean fromLogin, final int loginType, final AccountPopupHelper accountPopupHelper, final boolean isPlayingPage, final AbsFrameworkActivity ctx){
		if (subscription != null){
			subscription.unsubscribe();
		}
				
		subscription = Observable.create(new Observable.OnSubscribe<ValueHolder<UserInfoModel>>() {
			@Override
			public void call(Subscriber<? super ValueHolder<UserInfoModel>> subscriber) {
				// Runs on the io scheduler. The whole result is emitted once, followed by
				// completion, so the main-thread action below fires at most once per call.
				subscriber.onNext(new LoginExtendInfoProtocol().fetchExtendInfo(true, isPlayingPage));
				subscriber.onCompleted();
				
			}
		}).subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Action1<ValueHolder<UserInfoModel>>() {
			@Override
			public void call(ValueHolder<UserInfoModel> valueHolder) {
				if (valueHolder.isReady() && valueHolder.getValue() != null){
					if (DebugLog.enabled){
						DebugLog.log("unicorntest", "发送 Sticky LoginExtendInfoEvent事件");
					}
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}
}

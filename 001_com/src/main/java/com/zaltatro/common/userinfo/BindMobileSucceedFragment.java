/*
 * Shows the bind-succeeded screen after a mobile number is bound. On creation it shows the masked
 * number from the activity's arg_mobile extra, stores the number in settings and in the VIP
 * helper, posts a BindEvent with code 103 and records two statistics tasks. A three-second
 * countdown on the back button ends by calling finish(). The back button, the title-bar back and
 * the end of the countdown all go through finish(), which stops the countdown and posts a
 * BindEvent with code 101 carrying any arg_userdata extra. onDestroy also stops the countdown.
 */
package com.zaltatro.common.userinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.useraccount.app.BaseMobileCodeFragment;
import com.zaltatro.common.useraccount.app.CommonBaseAccountFragment;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.BindEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BindMobileSucceedFragment extends CommonBaseAccountFragment {

	Button bindButton;

	/**
	 * Held so that finish() and onDestroy() can stop the timer; it is null until startCountdown()
	 * runs.
	 */
	private Subscription countdownSubscription;
	
    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_reg_mobile_bind_succeed_fragment, container, false);
    }
    
    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitleBar();
        View.OnClickListener backListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        };
        bindButton = (Button)findViewById(R.id.btn_back);
        bindButton.setOnClickListener(backListener);
        findViewById(R.id.kg_login_title_bar_btn_back).setOnClickListener(backListener);
        // The first tick, 3, is delivered asynchronously on the main thread, so this label fills
        // the gap until it arrives and matches it.
        bindButton.setText("绑定完成( 3s )");
        this.startCountdown();
        Bundle args = getActivity().getIntent().getExtras();
        // The number comes from the intent that launched the activity, not from the fragment's
        // arguments, so that intent must carry extras. Both launch paths in
        // RebindMobileConfirmFragment put arg_mobile there.
        String mobile = args.getString("arg_mobile");
        String showMobile = BaseMobileCodeFragment.maskMobile(mobile);
        ((TextView) findViewById(R.id.tv_mobile)).setText(showMobile);
        ((TextView) findViewById(R.id.common_title_bar_text)).setText(R.string.kg_userinfo_bind_mobile_bind_title_succeed);
        CommonSettingPrefs.getInstance().putString("user_bind_phone", mobile);
        UserVipHelper.setBindPhone(mobile);
        EventBus.getDefault().post(new BindEvent(103, mobile));
        CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.BIND_MOBILE_SUCCEED));
        BackgroundServiceUtil.trackTask(new EasyTraceTask(getHostContext(), EasyTraceIds.BIND_MOBILE_SUCCEED_SHOW));
    }
	
	@Override
	public void finish() {
	    // Stopping the subscription first means no later tick or completion can reach finish()
	    // after the screen has started closing.
	    if (countdownSubscription != null) countdownSubscription.unsubscribe();
	    super.finish();
	    // Code 101 is posted on every route through finish(): either button click and the end of
	    // the countdown.
	    BindEvent event = new BindEvent(101);
        if (getActivity().getIntent() != null) {
            event.setUserData((UserData) getActivity().getIntent().getParcelableExtra("arg_userdata"));
        }
        EventBus.getDefault().post(event);
	}

	/** The device back key closes the activity without finish(), so the countdown stops here. */
	@Override
	public void onDestroy() {
	    if (countdownSubscription != null) countdownSubscription.unsubscribe();
	    super.onDestroy();
	}

	/**
	 * Negative times are clamped to 0, which gives a single emission of 0. Example: countdown(3)
	 * maps ticks 0,1,2,3 to 3,2,1,0, and take(4) completes after the fourth tick, about three
	 * seconds after subscribing. Values are observed on the main thread, so onNext can update
	 * views.
	 */
	public Observable<Integer> countdown(int time) {
	    if (time < 0) time = 0;

	    final int countTime = time;

	    // emits countTime, countTime - 1, ..., 0 once per second
	    return Observable.interval(0L, 1L, TimeUnit.SECONDS).map(new Func1<Long, Integer>() {
	        @Override
	        public Integer call(Long increaseTime) {
	            return countTime - increaseTime.intValue();
	        }
	    }).take(countTime + 1)
	    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	   }

	public void startCountdown() {

	    // onError is empty, so an error stops the countdown without calling finish(), and the
	    // button keeps its last label.
	    countdownSubscription = countdown(3).doOnSubscribe(new Action0() {
	        @Override
	        public void call() {}
	    }).subscribe(new Subscriber<Integer>() {

	        @Override
	        public void onCompleted() {
	            // Completion comes right after the 0 label. Unsubscribing before finish() means
	            // finish() finds a subscription that has already stopped.
	            unsubscribe();
	            finish();
	        }

	        @Override
	        public void onError(Throwable e) {
	        }

	        @Override
	        public void onNext(Integer time) {
	            updateText(time);
	        }

	        public void updateText(Integer time) {
	            bindButton.setText("绑定完成( " + String.valueOf(time) + "s )");
	        }
	    });
	}
	

}

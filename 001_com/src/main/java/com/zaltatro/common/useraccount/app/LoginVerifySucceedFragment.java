/*
 * Shows the screen confirming a login verification, with the time from which the account may log
 * in on this device highlighted inside the message. Leaving by either the back button or the
 * confirm button first runs the same completion step. That step sets a result, broadcasts that
 * login finished and, depending on the arguments, asks for the VIP page, a group jump or a
 * page-source event.
 */
package com.zaltatro.common.useraccount.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;

/**
 * 验证成功提示界面
 */
public class LoginVerifySucceedFragment extends CommonBaseAccountFragment implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login_verify_succeed_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleText("验证成功");
		// The current time is the fallback; a verifySuccedTime argument replaces it, and fromFirst
		// comes from the FROM_FIRST key set by the login activity.
		String verifySuccedTime = DateFormatUtils.getCurrentDateTime();
		if (getArguments() != null) {
			verifySuccedTime = getArguments().getString("verifySuccedTime", verifySuccedTime);
			fromFirst = getArguments().getBoolean(KgUserLoginAndRegActivity.FROM_FIRST, false);
		}
		TextView tipsView = (TextView) $(R.id.login_second_succed_tips2);
		getBackButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startCountdown();
				finish();
			}
		});
		// A time in yyyy-MM-dd HH:mm:ss is split into date and time on two lines, with a space on
		// each side; if parsing fails, the raw string is shown unchanged.
		try {
			Date date = DateFormatUtils.parseDateStrict(verifySuccedTime, "yyyy-MM-dd HH:mm:ss");
			String timeStr = DateFormatUtils.formatDate(date, "HH:mm:ss");
			String dateStr = DateFormatUtils.formatDate(date, "yyyy-MM-dd");
			verifySuccedTime = " " + dateStr + "\n" + timeStr + " ";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String str = "已通过验证，您的账号可以从" + verifySuccedTime + "开始在此设备上正常登录";
		SpannableString spannableString = new SpannableString(str);
		int textColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
		// 13 is the length of the fixed prefix 已通过验证，您的账号可以从 (5 + 1 + 7 characters), so the
		// colored span starts at the inserted time and covers its whole length, padding included.
		spannableString.setSpan(new ForegroundColorSpan(textColor), 13
				                , 13 + verifySuccedTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsView.setText(spannableString);
		Button confirmButton = (Button) $(R.id.login_verify_succed_btn);
		confirmButton.setOnClickListener(this);
	}
	
	private void startCountdown() {
		// Result code 20 is set only when the activity's intent carries from_net_list as true.
		if (getActivity().getIntent().getBooleanExtra("from_net_list", false)) {
			getActivity().setResult(20);
		}
		// The finish_login broadcast always carries result_login as true, whatever the arguments.
		BroadcastUtils.send(new Intent("com.zaltatro.viper.action.finish_login").putExtra("result_login", true));
        if(getArguments()!=null){
            if(getArguments().getBoolean("go_to_vip")){
                BroadcastUtils.send(new Intent("action_go_to_vip"));
            }
            final boolean goToKuqun = getArguments().getBoolean("go_to_kuqun",false);
            final int groupid = getArguments().getInt("groupid",0);
            // A group jump is posted only when go_to_kuqun is set and groupid is positive; the
            // default of 0 skips it.
            if(goToKuqun && groupid>0){
                EventBus.getDefault().post(new KuqunJumpEvent(groupid, false));
            }
        }
        if (fromFirst) {
            EventBus.getDefault().post(new PageSource());
        }
	}

    /**
     * Set from the arguments in onActivityCreated; it stays false when there are none.
     */
    boolean fromFirst;
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.login_verify_succed_btn) {
            // The completion step runs before the activity finishes, and a trace event is recorded
            // afterwards.
            startCountdown();
            getActivity().finish();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.Xd));
		}
	}
}

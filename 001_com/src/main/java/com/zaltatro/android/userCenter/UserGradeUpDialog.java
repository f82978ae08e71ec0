/*
 * Shows a level-up notice for a given grade. The constructor fills in the grade text and wires two
 * clickable views, and show reports the display and posts a message refresh event. One view only
 * dismisses the dialog; the other opens a web page about grades, records a tracking task and then
 * dismisses.
 */
package com.zaltatro.android.userCenter;

import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.msgcenter.MsgJumpUtils;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.msgcenter.MsgStatistics;
import com.zaltatro.common.msgcenter.event.MsgRefreshEvent;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.musicfees.ui.MusicFeeBaseDialog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * 用户等级升级对话框
 */
public class UserGradeUpDialog extends MusicFeeBaseDialog implements View.OnClickListener {
	private long userId;
	private AbsFrameworkFragment host;

	protected UserGradeUpDialog(AbsFrameworkFragment host, int grade, long userId) {
		super(host.getActivity(), R.style.PopDialogTheme);
		this.host = host;
		this.userId = userId;
		// The padding is the horizontal dialog margin minus 7dp in pixels. For example, a 40px
		// margin at a density where 7dp is 21px leaves 19px on each side.
		int margin = getContext().getResources().getDimensionPixelSize(R.dimen.dialog8_margin_horizontal) - DeviceUtils.dpToPx(getContext(), 7.0F);
		this.findViewById(R.id.usergrade_content_layout).setPadding(margin, 0, margin, 0);
		this.findViewById(R.id.hengline_view).setAlpha(0.4f);
		TextView gradeTv = (TextView) findViewById(R.id.grade_tv);
		TextView congratulateTipTv = (TextView) findViewById(R.id.congratulateTip_tv);

		findViewById(R.id.gradeCode_iv).setOnClickListener(this);
		findViewById(R.id.nowLookGradeDetail_tv).setOnClickListener(this);

		gradeTv.setText("LV." + grade);
		congratulateTipTv.setText("恭喜你升级到LV." + grade + "了");
	}


	@Override
	public void show() {
		// Reporting and the refresh event run after super.show(), so they happen each time the
		// dialog is shown, not when it is built.
		super.show();
		MsgStatistics.report("uupgrade", userId);
		EventBus.getDefault().post(new MsgRefreshEvent(true));
	}

	@Override
	protected boolean onDialogPreDraw(int width, int height) {
		return super.onDialogPreDraw(width, height);
	}

	@Override
	public void onClick(View v) {
		// Both branches dismiss the dialog. The detail branch uses host.getActivity() for both the
		// page and the tracking context, so it must not be null when the view is tapped.
		if (v.getId() == R.id.gradeCode_iv) {
			this.dismiss();
		} else if (v.getId() == R.id.nowLookGradeDetail_tv) {
			MsgJumpUtils.openWebUrl(host.getActivity(), "http://m.musicapp.example/webapp/growthSystem/android/static/index.html", R.string.kg_user_grade_title);
          	BackgroundServiceUtil.trackTask(new ItemTask(host.getActivity().getApplicationContext(), EasyTraceIds.GRADE_UP_VIEW_DETAIL).setFo("侧边栏/个人信息页/升级弹窗/立即查看").setSvar1("成长体系/升级提醒弹窗"));
			this.dismiss();
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.dialog_usergradeup_tips;
	}
}

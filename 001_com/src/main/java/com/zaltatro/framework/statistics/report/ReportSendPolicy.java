/*
 * Maps the event category from getOid() to a send condition. Categories 2–6, 8, 9, 17 and 109–111
 * need UserVipHelper.isFlag31OrService(). Categories 1, 11 and 45 need that and
 * LoginManager.isReportEnabled() as well. Category 7 needs LoginManager.isLoginReportEnabled().
 * Categories 12, 23, 24, 40 and 125 always pass.
 */
package com.zaltatro.framework.statistics.report;

import android.content.Context;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;

public class ReportSendPolicy extends BaseStatRequest {

	public ReportSendPolicy(Context context, StatisticsEvent record) {
		super(context, record);
	}

	@Override
	protected boolean checkCondition() {
		int cat = getRecord().getOid();
		switch (cat) {
		case 1:
			return UserVipHelper.isFlag31OrService() && LoginManager.isReportEnabled();

		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 8:
		case 9:
			return UserVipHelper.isFlag31OrService();

		case 7:
			return LoginManager.isLoginReportEnabled();

		case 11:
			return UserVipHelper.isFlag31OrService() && LoginManager.isReportEnabled();

		case 12:
			return true;

		case 17:
			return UserVipHelper.isFlag31OrService();

		case 23:
		case 24:
			return true;

		case 40:
			return true;

		case 45:
			return UserVipHelper.isFlag31OrService() && LoginManager.isReportEnabled();

		case 109:
		case 110:
		case 111:
			return UserVipHelper.isFlag31OrService();

		case 125:
			return true;
		}
		// Any category not listed, for example 10, returns false.
		return false;
	}
}

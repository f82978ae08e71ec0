/*
 * Verification screen of mobile registration that extends BaseMobileVerdifyFragment and overrides
 * only reportStatistics, which records a trace event and a login statistics request.
 */
package com.zaltatro.common.useraccount.app;

import android.os.Bundle;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.statistics.task.LoginRequest;

public class RegByMobileVerdifyFragment extends BaseMobileVerdifyFragment {
	public static int mode = 1;



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Adds nothing beyond the base setup.
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void reportStatistics() {
		// The trace event is built with the current activity, while the LoginRequest, with type 6,
		// uses the application context.
		CommonServiceUtil2.startNetworkTask(new ExtendedItemTask(getActivity(), CommonEasyTraceIds.REG_BY_MOBILE_VERIFY));
		StatisticsDispatcher.dispatch(new LoginRequest(KGCommonApplication.getContext(), 6));
	}

}

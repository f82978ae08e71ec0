/*
 * Sends its event whenever UserVipHelper.isFlag31OrService() is true, or always when forced stats
 * are on, using BaseStatRequest's post path.
 */
package com.zaltatro.common.statistics.request;

import android.content.Context;

import com.zaltatro.common.environment.UserVipHelper;

public class SimpleStatRequest extends BaseStatRequest {

	public SimpleStatRequest(Context context, StatisticsEvent event) {
		super(context, event);
	}

	@Override
	protected boolean checkCondition() {
		return UserVipHelper.isFlag31OrService();
	}

}

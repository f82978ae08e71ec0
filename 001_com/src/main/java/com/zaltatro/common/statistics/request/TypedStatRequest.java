/*
 * Decides from the event's oid whether to send. Oids 5 and 6 need isFlag31OrService(), oid 24
 * always sends, and every other oid is dropped unless forced stats are on.
 */
package com.zaltatro.common.statistics.request;

import android.content.Context;

import com.zaltatro.common.environment.UserVipHelper;

public class TypedStatRequest extends BaseStatRequest {

	public TypedStatRequest(Context context, StatisticsEvent event) {
		super(context, event);
	}

	@Override
	protected boolean checkCondition() {
		switch (getRecord().getOid()) {
			case 5:
			case 6: {
				return UserVipHelper.isFlag31OrService();
			}
			case 24: {
				return true;
			}
			default: {
				return false;
			}
		}
	}

}

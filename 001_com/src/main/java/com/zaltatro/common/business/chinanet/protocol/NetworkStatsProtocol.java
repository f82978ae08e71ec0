/*
 * Statistics request that only overrides checkCondition, which returns
 * UserVipHelper.isFlag31OrService(); the constructor passes the context and event straight to
 * BaseStatRequest.
 */
package com.zaltatro.common.business.chinanet.protocol;

import android.content.Context;

import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.request.BaseStatRequest;
import com.zaltatro.common.statistics.request.StatisticsEvent;

public class NetworkStatsProtocol
        extends BaseStatRequest
{
    public NetworkStatsProtocol(Context paramContext, StatisticsEvent paramStatisticsEvent)
    {
        super(paramContext, paramStatisticsEvent);
    }

    @Override
    protected boolean checkCondition()
    {
        return UserVipHelper.isFlag31OrService();
    }
}

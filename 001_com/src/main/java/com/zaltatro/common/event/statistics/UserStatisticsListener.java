/*
 * Reports account events as statistics. A request by user id dispatches a UserLoginExTask, and
 * both kinds of account request submit an easy-trace LoginTask. That task's StatValue carries the
 * source tag and a flag derived from the current login type. Account-info results go to
 * BackgroundServiceUtil under one of two easy-trace ids.
 */
package com.zaltatro.common.event.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.event.UserAccountListener;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.account.LoginTask;
import com.zaltatro.common.statistics.entity.StatValue;
import com.zaltatro.common.statistics.task.UserLoginExTask;
import com.zaltatro.common.useraccount.entity.AccountInfo;
import com.zaltatro.common.useraccount.entity.AccountProfile;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class UserStatisticsListener implements UserAccountListener {
    private Context context = null;
    /**
     * Copied into every login report's message; it stays empty when the one-argument constructor
     * is used.
     */
    private String sourceTag = "";

    public UserStatisticsListener(Context c) {
        this.context = c;
    }

    public UserStatisticsListener(Context c, String source) {
        this.context = c;
        this.sourceTag = source;
    }

    @Override
    public void onAccountRequestById(long userId, String userName, int loginType, NetworkResponse response) {
        StatisticsDispatcher.dispatch(new UserLoginExTask(this.context, userId));
        StatValue statValue = new StatValue();
        statValue.setMessage(this.sourceTag);

        // Maps the stored login type to a flag: 1 gives 3, 2 gives 4 and 3 gives 5; any other type
        // leaves the StatValue flag at its default.
        int type = CommonSettingPrefs.getInstance().getCurrentLoginType();
        switch (type) {
            default:
                break;
            case 2:
                statValue.setFlag(4);
                break;
            case 3:
                statValue.setFlag(5);
                break;
            case 1:
                statValue.setFlag(3);
                break;
        }

        CommonServiceUtil2.submitEasyTraceWithContext(new LoginTask(this.context, statValue), this.context);
    }

    @Override
    public void onAccountInfo(int code, AccountInfo info, AccountProfile profile) {
        // Info takes precedence: code 1 with info reports the info id, and only without info does
        // a profile with a non-empty token report the profile id; any other code reports nothing.
        if (code == 1 && info != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.LOGIN_ACCOUNT_INFO));
        } else if (code == 1 && profile != null && !TextUtils.isEmpty(profile.token)) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(EasyTraceIds.LOGIN_ACCOUNT_PROFILE));
        }
    }

    @Override
    public void onAccountRequest(String desc, int code, int value, NetworkResponse response) {
        // Same message and flag mapping as onAccountRequestById, plus the passed value; no
        // UserLoginExTask is dispatched on this path.
        StatValue statValue = new StatValue();
        statValue.setMessage(this.sourceTag);

        int type = CommonSettingPrefs.getInstance().getCurrentLoginType();
        switch (type) {
            default:
                break;
            case 2:
                statValue.setFlag(4);
                break;
            case 3:
                statValue.setFlag(5);
                break;
            case 1:
                statValue.setFlag(3);
                break;
        }

        statValue.setValue(value);

        CommonServiceUtil2.submitEasyTraceWithContext(new LoginTask(this.context, statValue), this.context);
    }
}

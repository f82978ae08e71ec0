/*
 * Maps FollowStateHelper request types to singer calls: type 0 checks whether a singer is
 * followed, type 1 follows and type 2 unfollows. toResult turns each response into a Result, and
 * only type 1 is reported as network mode.
 */
package com.zaltatro.android.app.fanxing.recbanner;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.userCenter.FollowStateHelper;
import com.zaltatro.framework.netmusic.bills.singer2.FocusSingerFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FocusStateFetcher;
import com.zaltatro.framework.netmusic.bills.singer2.FocusStateResponse;
import com.zaltatro.framework.netmusic.bills.singer2.ResponseBean;
import com.zaltatro.framework.netmusic.bills.singer2.UnfocusSingerFetcher;

public abstract class KanRecBannerDataSource extends FollowStateHelper {
    @Override
    protected Result loadBills(int requestType, long typeId) {
        Context context = KGCommonApplication.getContext();
        Result result = null;
        // Any other request type returns null.
        if (requestType == 0) {
            FocusStateFetcher fetcher = new FocusStateFetcher(context);
            FocusStateResponse responseBean = fetcher.checkFocusState(typeId);
            // The followed flag comes from the response only when one arrived; for follow and
            // unfollow it is set to the requested outcome, whether or not the call succeeded.
            result = toResult(responseBean, responseBean != null ? Boolean.valueOf(responseBean.isFocused()) : null);
        } else if (requestType == 1) {
            FocusSingerFetcher fetcher = new FocusSingerFetcher(context);
            ResponseBean responseBean = fetcher.focusSinger(typeId);
            result = toResult(responseBean, true);
        } else if (requestType == 2) {
            UnfocusSingerFetcher fetcher = new UnfocusSingerFetcher(context);
            ResponseBean responseBean = fetcher.unfocusSinger(typeId);
            result = toResult(responseBean, false);
        }
        return result;
    }

    /**
     * A null bean leaves success and errorMessage at Result's defaults; a failed bean records its
     * message.
     */
    private static Result toResult(ResponseBean bean, Boolean status) {
        Result result = new Result();
        if (status != null) {
            result.followed = status;
        }
        if (bean != null) {
            if (ResponseBean.isSuccess(bean)) {
                result.success = true;
            } else {
                result.success = false;
                result.errorMessage = bean.getMessage();
            }
        }
        return result;
    }

    @Override
    protected boolean isNetworkMode(int requestType) {
        return 1 == requestType;
    }
}

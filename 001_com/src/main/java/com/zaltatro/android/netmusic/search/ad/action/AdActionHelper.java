package com.zaltatro.android.netmusic.search.ad.action;

import android.text.TextUtils;

import com.zaltatro.android.advertise.statistics.StatisticsManager;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.search.splash.SearchAd;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.UrlEncodeUtils;

import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * Reports what the user did with a search ad to the search-ad statistics (GET
 * listenStatsmoduleUrlSearchad, type 1 shown, 2 clicked, 3 closed). A shown ad's own monitor URL
 * (admaster) is also recorded through the ad statistics. Failures are swallowed.
 */
public class AdActionHelper {

    private static final int ACTION_SHOW = 1;
    private static final int ACTION_CLICK = 2;
    private static final int ACTION_CLOSE = 3;

    /** Runs on the caller's thread (the presenter calls it off the main thread). */
    public void onAdShown(SearchAd ad) {
        if (ad == null) {
            return;
        }
        if (!TextUtils.isEmpty(ad.getAdmaster())) {
            StatisticsManager.getInstance().record(ad.getAdmaster());
        }
        send(ad, ACTION_SHOW);
    }

    public void onAdClicked(SearchAd ad) {
        sendInBackground(ad, ACTION_CLICK);
    }

    public void onAdClosed(SearchAd ad) {
        sendInBackground(ad, ACTION_CLOSE);
    }

    private void sendInBackground(final SearchAd ad, final int action) {
        if (ad == null) {
            return;
        }
        ThreadUtil2.execute(new Runnable() {
            @Override
            public void run() {
                send(ad, action);
            }
        });
    }

    private void send(SearchAd ad, int action) {
        try {
            RequestExecutor2.create().execute(new ActionRequest(ad, action), new ActionCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ActionRequest extends BaseProtocol {

        ActionRequest(SearchAd ad, int action) {
            params = new Hashtable<String, Object>();
            params.put("type", action);
            params.put("id", ad.getId());
            params.put("os", 1);
            params.put("ver", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            params.put("user_id", String.valueOf(UserVipHelper.getLoginUserId()));
            params.put("mid", UrlEncodeUtils.urlEncode(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
        }

        @Override
        public String getRequestModuleName() {
            return "search ad statistics";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.listenStatsmoduleUrlSearchad);
        }
    }

    private static class ActionCallback extends AbsResponseCallback<Object> {
        @Override
        public void getResponseData(Object unused) {
        }
    }
}

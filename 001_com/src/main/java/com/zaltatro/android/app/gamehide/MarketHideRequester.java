/*
 * Sends the game-market hide request on a TaskExecutor thread and lets HideMarketResponse update
 * the game module's hide count. A single instance is created lazily with the application context,
 * which supplies the platform, version code and channel sent with each request.
 */
package com.zaltatro.android.app.gamehide;

import android.content.Context;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;

import java.util.Hashtable;

/**
 * 功能描述：游戏市场控制隐藏显示的请求发送者
 */
public class MarketHideRequester {
    private Context context;
    private static volatile MarketHideRequester instance = null;

    private MarketHideRequester(Context context) {
        this.context = context;
    }

    public static MarketHideRequester getInstance() {
        if (instance == null) {
            instance = new MarketHideRequester(KGApplication.getContext());
        }
        return instance;
    }

    /**
     * The send runs synchronously inside the task and the body is parsed afterwards; an exception
     * from the send is only logged and skips parsing, so the stored count stays as it was.
     */
    public void requestHideMarket() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HideMarketRequest request = new HideMarketRequest(buildRequestParams("0"));
                HideMarketResponse response = new HideMarketResponse("MODULE_GAME");
                try {
                    RequestExecutor2.create().execute(request, response);
                    // getResponseData reads the response's own body and ignores its argument,
                    // so null is passed.
                    response.getResponseData(null);
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.warn("market_hide", "request market failed: " + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * The only caller passes entry "0". Hashtable rejects null values, so a null platform or
     * channel throws NullPointerException.
     */
    private Hashtable<String, Object> buildRequestParams(String entryType) {
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("plat", (DisplayUtils.getPlatform(context)));
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(context)));
        params.put("channel", DisplayUtils.getChannelId(context));
        params.put("entry", entryType);
        if (DebugLog.isDebug) {
            DebugLog.debug("market_hide", params.toString());
        }
        return params;
    }
}

/*
 * Describes the GET request for the game-market hide check: the URL is read from ConfigManager2
 * under the switch-check key, the constructor's parameter table is sent as the query string
 * through BaseProtocol, and no POST body is built.
 */
package com.zaltatro.android.app.gamehide;

import java.util.Hashtable;

import org.apache.http.HttpEntity;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.protocol.BaseProtocol;

/**
 * 功能描述：游戏市场隐藏请求对象
 */
public class HideMarketRequest extends BaseProtocol {

    public HideMarketRequest(Hashtable<String, Object> param) {
        setParams(param);
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenUtilmoduleUrlSwitchcheck);
    }

    @Override
    public String getGetRequestParams() {
        return super.getGetRequestParams();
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
    public String getRequestModuleName() {
        return "Hide_game_market";
    }
}

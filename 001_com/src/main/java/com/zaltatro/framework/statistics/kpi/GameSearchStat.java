/*
 * Reports a game search by POST to the URL stored in ConfigManager2 under the key that
 * getConfigKey returns. prepare fills the inherited params map with device, channel, network and
 * version fields and the search type. It adds the game name and direction only for game searches.
 * Sending is always allowed, and responses and errors are ignored.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.statistics.StatisticsSender;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.statistics.kpi.entity.GameEntity;

public class GameSearchStat extends StatisticsSender {

    /**
     * Must be non-null before prepare runs, since prepare reads its search type.
     */
    private GameEntity gameEntity;
    public static int SEARCH_TYPE_NONE = 0;

    /**
     * When an entity's search type equals this value, prepare adds the game_name and
     * direction_type fields.
     */
    public static int GAME_SEARCH_TYPE = 1; // 查询游戏

    public GameSearchStat(Context context,GameEntity gameEntity) {
        super(context);
        this.gameEntity = gameEntity;
    }

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
    }

    @Override
    public ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_STATSMODULE_URL_GAME_SEARCH;
    }

    @Override
    public void prepare() {
        DeviceInfo2 deviceInfo = DisplayUtils.getDeviceInfo(context);
        String imei = StringUtils.normalize(deviceInfo.getImei()).toString();
        String versionName = deviceInfo.getVersionName();
        String platId = deviceInfo.getPlatform();
        String apiVersionNo = String.valueOf(deviceInfo.getVersionCode());
        params.put("imei", imei);
        params.put("ver", versionName);
        params.put("chl", DisplayUtils.getChannelId(context));
        params.put("nettype", mapNetworkType(DisplayUtils.getNetworkType(context)));
        params.put("plat", platId);
        params.put("apiver",apiVersionNo);
        params.put("search_type", String.valueOf(gameEntity.getSearchType()));
        if(gameEntity.getSearchType()==GAME_SEARCH_TYPE){
            // Spaces are stripped before URL encoding, so "Star Wars" is sent encoded as
            // "StarWars". A game search therefore needs a non-null name.
            params.put("game_name",UrlEncodeUtils.urlEncode(gameEntity.getGameName().replaceAll(" ","")));
            params.put("direction_type",String.valueOf(gameEntity.getDirectionType()));
        }
    }

    @Override
    public boolean checkSendable() {
        return true;
    }

    @Override
    public void handleResponse(byte[] data) {
    }

    @Override
    public void onError(String msg) {
    }

    @Override
    public String getMethod() {
        return "POST";
    }
}

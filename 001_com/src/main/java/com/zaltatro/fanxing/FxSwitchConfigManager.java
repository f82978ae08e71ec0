/*
 * Holds remote feature switches as static state, filled by one asynchronous request and read
 * through the static query methods. On success each switch is copied out of the response JSON, the
 * whole response is also parsed into an entity, and that entity is written to the file cache. On
 * failure only the cached entity and the open state are restored from that cache. The individual
 * switches keep whatever values they already had, which on a first run are the field initializers.
 */
package com.zaltatro.fanxing;

import android.content.Context;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.entity.FxOpenState;
import com.zaltatro.fanxing.entity.FxSwitchConfigEntity;
import com.zaltatro.fanxing.livehall.callback.ResultCallback;
import com.zaltatro.fanxing.pro.http.JsonUtils;
import com.zaltatro.fanxing.pro.imp.FxSwitchConfigRequest;
import com.zaltatro.fanxing.util.FileCache;

import org.json.JSONObject;

public class FxSwitchConfigManager {
    public static int cachedFlag;
    public static FxSwitchConfigEntity switchConfig;
    private static int songLeadIntoRoomNeedOpenSongList = 0;
    private static int chatFollowRemindSwitch = 0;
    private static int chatShareRemindSwitch = 0;
    private static int chatSendGiftRemindSwitch = 0;
    private static int viewerBuyAudienceSwitch = 0;
    private static int userCardDownloadGuideSwitch = 0;
    private static int concernDownloadGuideSwitch = 0;
    private static int shortVideoRecSwitch = 0;
    /**
     * Defaults to 1, so the menu counts as enabled until a response says otherwise; the other
     * switches here start at 0.
     */
    private static int shortVideoMenuSwitch = 1;
    private static int shortVideoPlayCdClickSwitch = 0;
    private static int shortVideoFollowSwitch = 0;
    private static int shortVideoOperationAnimSwitch = 0;
    private static FxOpenState openState = FxOpenState.NO_OPEN;

    public static int versionFlag = 1;

    /**
     * Each query treats only the exact value 1 as on; a 2 or -1 from the config reads as off.
     */
    public static boolean isShortVideoRecEnabled() {
        return shortVideoRecSwitch == 1;
    }

    public static boolean isShortVideoMenuEnabled() {
        return shortVideoMenuSwitch == 1;
    }

    public static boolean isShortVideoOperationAnimEnabled() {
        return shortVideoOperationAnimSwitch == 1;
    }

    public static void requestSwitchConfig(final Context context) {
        FxSwitchConfigRequest fxSwitchConfigRequest = new FxSwitchConfigRequest(KGCommonApplication.getContext());
        fxSwitchConfigRequest.setCacheEnabled(true);
        fxSwitchConfigRequest.load(new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (DebugLog.enabled) {
                        DebugLog.info("FxSwitchConfigManager", "requestFxSwitchConfig->onSuccess-> " + response);
                    }
                    JSONObject json = new JSONObject(response);
                    // optInt returns 0 for a missing or non-numeric key, so an absent switch turns
                    // off; for example a response without shortvideo_rec_switch sets
                    // shortVideoRecSwitch to 0 and isShortVideoRecEnabled() returns false.
                    FxSwitchConfigManager.openState = FxOpenState.of(json.optInt("isOpenLiveRoomJumpToFXAppV2"));
                    FxSwitchConfigManager.songLeadIntoRoomNeedOpenSongList = json.optInt("isSongLeadIntoRoomNeedOpenSongList");
                    FxSwitchConfigManager.chatFollowRemindSwitch = json.optInt("show_chat_follow_remind_switch");
                    FxSwitchConfigManager.chatShareRemindSwitch = json.optInt("show_chat_share_remind_switch");
                    FxSwitchConfigManager.chatSendGiftRemindSwitch = json.optInt("show_chat_sendGift_remind_switch");
                    FxSwitchConfigManager.viewerBuyAudienceSwitch = json.optInt("viewer_buy_audience_switch");
                    FxSwitchConfigManager.userCardDownloadGuideSwitch = json.optInt("isOpenGuideDownLoadFXApp_userCard");
                    FxSwitchConfigManager.concernDownloadGuideSwitch = json.optInt("isOpenGuideDownLoadFXApp_concern");
                    FxSwitchConfigManager.shortVideoRecSwitch = json.optInt("shortvideo_rec_switch");
                    // Unlike the keys above, this one defaults to 1, matching its field
                    // initializer, so a response that omits it keeps the menu enabled.
                    FxSwitchConfigManager.shortVideoMenuSwitch = json.optInt("shortvideo_menu", 1);
                    FxSwitchConfigManager.shortVideoPlayCdClickSwitch = json.optInt("shortvideo_play_cd_click", 0);
                    FxSwitchConfigManager.shortVideoFollowSwitch = json.optInt("shortvideo_follow_switch", 0);
                    FxSwitchConfigManager.shortVideoOperationAnimSwitch = json.optInt("shortvideo_operation_anim_switch", 0);
                    // Runs after the switches are set, so if this parse throws, the switches are
                    // already updated while switchConfig and the file cache keep their previous
                    // contents.
                    FxSwitchConfigManager.switchConfig = JsonUtils.fromJson(response, FxSwitchConfigEntity.class);
                    // Saved under the same key that onFail reads, so the fallback gets the entity
                    // from the last response that parsed.
                    FileCache.getInstance(context).put(context, "fx_switch_config_entity", FxSwitchConfigManager.switchConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Falls back to the config cached by the last successful request.
            @Override
            public void onFail(int errorCode, String msg) {
                FxSwitchConfigManager.switchConfig = FileCache.getInstance(context).get(context, "fx_switch_config_entity", FxSwitchConfigEntity.class);
                // The cache can yield nothing, for example before any request has succeeded; then
                // openState keeps its current value.
                if (FxSwitchConfigManager.switchConfig != null) {
                    FxSwitchConfigManager.openState = FxOpenState.of(FxSwitchConfigManager.switchConfig.isOpenLiveRoomJumpToFXAppV2);
                }
            }
        });
    }
}

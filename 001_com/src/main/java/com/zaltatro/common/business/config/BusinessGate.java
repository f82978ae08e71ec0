package com.zaltatro.common.business.config;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.business.kingcard.entity.KingCardInfo;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.BaseProtocol;

import org.json.JSONObject;

import java.util.Hashtable;

/** The server's switches for the carrier businesses the app offers. */
public class BusinessGate {

    /** Called when the config changes. The switches are read from ConfigManager2 on each call, so nothing is cached to reload. */
    public static void init() {
    }

    /** Whether the King card data plan is offered, as the king_card switch says. */
    public static boolean isShowKing() {
        return ConfigManager2.getInstance().getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_KING_CARD);
    }

    /**
     * Asks the king card module whether a SIM is a king card. The reply is {"status", "data":
     * {"status", "product_id", "state_tag"}}; null when the request fails or the reply has no data.
     */
    public static KingCardInfo queryKingCard(String sim) {
        KingCardRequest request = new KingCardRequest(sim);
        KingCardHandler handler = new KingCardHandler();
        KingCardInfo info = new KingCardInfo();
        try {
            RequestExecutor2.createWithFlag(true).execute(request, handler);
            return handler.parse(info) ? info : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static class KingCardRequest extends BaseProtocol {
        KingCardRequest(String sim) {
            params = new Hashtable<String, Object>();
            params.put("imsi", sim == null ? "" : sim);
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(ListenConfigKeys.listenKingcardunicommoduleUrlDefault);
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "king card query";
        }
    }

    static class KingCardHandler extends AbsResponseCallback<KingCardInfo> {
        @Override
        public void getResponseData(KingCardInfo info) {
            parse(info);
        }

        boolean parse(KingCardInfo info) {
            if (responseString == null) {
                return false;
            }
            try {
                JSONObject root = new JSONObject(responseString);
                JSONObject data = root.optJSONObject("data");
                if (root.optInt("status") != 1 || data == null) {
                    return false;
                }
                info.setStatus(data.optInt("status"));
                info.setProductId(data.optString("product_id"));
                info.setStateTag(data.optString("state_tag"));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}

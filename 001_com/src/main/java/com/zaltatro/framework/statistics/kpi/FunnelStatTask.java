/*
 * Collects one funnel event, an exposure or a click, into an ordered key/value map and renders it
 * as a query string. prepare reads the KpiEntity, given directly or built from type, button, hash
 * and page, and adds user, device, network, version and membership fields from app-wide helpers.
 * Nothing here sends the data; getParams and toQueryString only show content after prepare has
 * run. Keys come out in the order prepare inserts them because the map is a LinkedHashMap.
 */
package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEntity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

public class FunnelStatTask {
    public static int EXPOSURE_TYPE = 1;// 曝光类型
    public static int CLICK_TYPE = 2;// 点击类型

    /**
     * Placeholder for fields that are present in every record but have no value for this event,
     * such as ad_id and pay_type.
     */
    String emptyValue = "";

    KpiEntity statEntity;
    protected Context context;

    /**
     * A second call to prepare overwrites each key in place and refreshes times without changing
     * key order.
     */
    private LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

    public FunnelStatTask(int type, int buttonId, String hash, int pageId) {
        this.statEntity = new KpiEntity(type, buttonId, hash, pageId);
        this.context = KGCommonApplication.getContext();
    }

    public FunnelStatTask(KpiEntity statEntity) {
        this.statEntity = statEntity;
        this.context = KGCommonApplication.getContext();
    }

    public void prepare() {
        // With no entity the map stays empty, and toQueryString then returns "".
        if (statEntity == null) {
            return;
        }
        params.put("b", statEntity.isExposure() ? "曝光" : "点击");
        // Pages 3021 to 3023 send a blank source_id; on other pages an unset source of -1 becomes
        // 2006.
        if (isSpecialSource(statEntity.getPageId()))
            params.put("source_id", emptyValue);
        else {
            int sourceId = statEntity.getSourceId();
            if (statEntity.getSourceId() == -1)
                sourceId = 2006;
            params.put("source_id", sourceId);
        }
        if (statEntity.isExposure())
            params.put("button_id", emptyValue);
        else
            params.put("button_id", statEntity.getButtonId());
        // The blank hash is written back into the caller's entity, not only into the map.
        if (TextUtils.isEmpty(statEntity.getHash()))
            statEntity.setHash(emptyValue);
        params.put("hash", statEntity.getHash());
        params.put("page_id", statEntity.getPageId());
        params.put("times", System.currentTimeMillis());
        params.put("plat_id", ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenUsersdkparamAppid));
        params.put("business_id", "001");
        params.put("user_id", CommonSettingPrefs.getInstance().getUserId());
        params.put("mid", DisplayUtils.getMid(context));
        String netName = NetworkUtils.getNetworkTypeName(context);
        // "unknown" is sent as an empty string; other names, including "nonetwork", go out
        // unchanged.
        if ("unknown".equals(netName)) {
            params.put("nettype", "");
        } else if ("nonetwork".equals(netName)) {
            params.put("nettype", "nonetwork");
        } else {
            params.put("nettype", NetworkUtils.getNetworkTypeName(context));
        }
        params.put("tv", String.valueOf(CodeUtils.getVersionCode(context)));
        params.put("rechar", getRechargeType());
        params.put("ad_id", emptyValue);
        params.put("pay_type", emptyValue);
        params.put("ordernumber", statEntity.getOrderNumber() == null ? emptyValue : statEntity.getOrderNumber());
        params.put("ext_content", statEntity.getExtContent());
        params.put("sell_status", emptyValue);

        if (DebugLog.enabled) {
            DebugLog.debug("FunnelStatisticsTask", "用户收费统计 发送参数->"
                    + toQueryString());
        }
    }

    /**
     * Checks run in order and the first match wins: a member for whom isVipLevelAbove2 and
     * isVipLevelRange both hold gets 13, not 11. With no match the result is 0.
     */
    public int getRechargeType() {
        if (UserVipHelper.isVipMember() && UserVipHelper.isVipLevelAbove2()) {
            return 13;
        } else if (UserVipHelper.isVipMember() && UserVipHelper.isVipLevelRange()) {
            return 11;
        } else if (!UserVipHelper.isVipMember() && UserVipHelper.isVipLevelRange()) {
            return 31;
        } else if (!UserVipHelper.isVipMember() && UserVipHelper.isVipLevelAbove2()) {
            return 33;
        } else if (!UserVipHelper.isVipLevelLow() && UserVipHelper.isVip6()) {
            return 6;
        } else if (!UserVipHelper.isVipLevelLow() && UserVipHelper.isVipLimited()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Appends "key=value&" for each entry in insertion order and then drops the final character.
     * So page_id=5 and hash="" give "?page_id=5&hash=", and an empty map gives "" because the lone
     * "?" is removed.
     */
    public String toQueryString() {
        if (params == null || params.size() < 0) {
            return "";
        }
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("?");
        Set<String> keys = params.keySet();
        for (String s : keys) {
            sbuf.append(s).append("=").append(params.get(s)).append("&");
        }
        sbuf.deleteCharAt(sbuf.length() - 1);
        return sbuf.toString();
    }
    /**
     * Returns the internal map itself, so edits made by a caller show up in later toQueryString
     * output.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    public static boolean isSpecialSource(int id) {
        return 3022 == id || 3021 == id || 3023 == id;
    }
}

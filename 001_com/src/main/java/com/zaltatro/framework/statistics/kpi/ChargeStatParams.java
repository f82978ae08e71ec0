/*
 * Collects charge statistics parameters into a map that CsccStatisticsSender reads after calling
 * fillParams. The constructor stores the entry, space and order values. fillParams then reads the
 * login, VIP, network and config state current at call time and writes every key. toQueryString
 * renders the map for debug logging.
 */
package com.zaltatro.framework.statistics.kpi;

import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.musicfees.vip2.VipLevelUtils;

import java.util.HashMap;
import java.util.Set;

public class ChargeStatParams {
    private HashMap<String, Object> params;
    private String extContent = "";
    private int enterId = 0;
    private int spaceId = 0;
    /**
     * Stays "-" when the constructor receives a null or empty order number.
     */
    private String orderNumber = "-";
    protected Context context;

    /**
     * Create a new instance of the params.
     */
    public ChargeStatParams(int enterId, int spaceId, String orderNumber) {
        this.params = new HashMap<String, Object>();
        context = KGCommonApplication.getContext();
        this.enterId = enterId;
        this.spaceId = spaceId;
        if (!TextUtils.isEmpty(orderNumber))
            this.orderNumber = orderNumber;
    }

    /**
     * Create a new instance of the chargestat.
     */
    public ChargeStatParams(int enterId, int spaceId) {
        this(enterId, spaceId, "");
    }

    public void fillParams() {
        params.put("plat_id",
                ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        params.put("business_id", "001");
        params.put("user_id", UserVipHelper.getLoginUserId());
        params.put("mid", DisplayUtils.getMid(context));
        params.put("nettype", NetworkUtils.getNetworkTypeName(context));
        // Zero ids are reported as "-", so enterId 0 gives "-" and 12 gives "12".
        params.put("enter_id", enterId == 0 ? "-" : String.valueOf(enterId));
        params.put("space", spaceId == 0 ? "-" : String.valueOf(spaceId));
        params.put("tv", String.valueOf(CodeUtils.getVersionCode(context)));
        // "1" when no user is logged in or the fee state is 1 or lower, otherwise "2".
        params.put("rechar", isRecharge() ? "1" : "2");
        params.put("ordernumber", orderNumber);
        params.put("ad_id", "-");
        params.put("pay_type", "-");
        // Read again on each fill, so a later value in VariableStore replaces the previous one;
        // the default is "-".
        extContent = VariableStore.getInstance().getString(10075, "-");
        params.put("ext_content", extContent);
        params.put("ad_id", "-");
        params.put("sell_status", "-");
        if (DebugLog.isDebug)
            DebugLog.e("UserToChargeTask", "用户收费统计 发送参数->" + toQueryString());
    }

    public String toQueryString() {
        if (params == null || params.size() < 0)
            return "";
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        Set<String> keySet = params.keySet();
        // HashMap iteration order is unspecified, so key order can differ between calls. Values
        // are appended without URL encoding, so {a=1, b=2} gives "?a=1&b=2" or "?b=2&a=1".
        for (String key : keySet) {
            builder.append(key).append("=").append(params.get(key)).append("&");
        }
        // Drops the trailing "&". On an empty map it drops the "?" instead, giving an empty
        // string.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Get the params.
     */
    public HashMap<String, Object> getParams() {
        return params;
    }

    private boolean isRecharge() {
        return !UserVipHelper.hasLoginUser()
                || VipLevelUtils.getFeeState(UserVipHelper.getVipLevel(), getVipType()) <= 1;
    }

    /**
     * With fees disabled, vip type 0 is passed to getFeeState whatever the raw level is.
     */
    private int getVipType() {
        if (!MusicFeeHelper.isFeeEnabled()) {
            return 0;
        }
        return UserVipHelper.getVipLevelRaw();
    }
}

/*
 * Lookup tables of apps that web pages may open by URL scheme.
 */
package com.zaltatro.android.app.flexowebview.scheme;

public class AppSchemeTable {
    /**
     * Each row is {package name, display name, scheme prefix}. ThirdPartyAppOpener compares
     * lower-cased URLs against index 2 and checks installation using index 0.
     */
    public static final String[][] shoppingAppSchemes = {
            {"com.jingdong.app.mall", "京东", "openapp.jdmobile://"},
            {"com.tmall.wireless", "天猫", "tmall://"},
            {"com.taobao.taobao", "淘宝", "taobao://"},
            {"com.thestore.main", "1号店", "yhd://"},
            {"com.youku.phone", "优酷视频", "youku://"},
            {"com.tudou.android", "土豆视频", "tudou://"},
            {"com.eg.android.AlipayGphone", "支付宝", "alipays://"},
            {"com.tencent.mm", "微信", "weixin://"}
    };

    /**
     * Uses the same row layout; matches here are flagged as internal apps and are checked before
     * the shopping table.
     */
    public static final String[][] liveAppSchemes = {
            {"com.zaltatro.fanxing", "酷狗直播", "fanxing://"},
            {"com.sing.client", "5sing", "wusingapps://"},
            {"com.zaltatro.android.ringtone", "酷狗铃声", "ringapps://"},
            {"com.zaltatro.fm", "酷FM", "fmapps://"}
    };
}

/*
 * Rewrites two http hosts to their https counterparts when a remote config switch is non-zero, and
 * tests whether a URL points at the hifi host in either form.
 */
package com.zaltatro.android.app.flexowebview;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

/**
 * URL转化方法
 */

public class UrlRewriter {

    /** 如果后台配置参数打开h5使用https，将网址的域名从http升级到https。 */
    public static String upgradeToHttps(String url) {
        int is_useHttps = ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamH5UseHttps);
        // Any non-zero config value turns the upgrade on. A null url is returned as is.
        if (url != null && is_useHttps != 0) {
            //m 域名升级到 https
            if (url.startsWith("http://m.musicapp.example")) {
                // String.replace swaps every occurrence of the host text, not only the leading
                // prefix.
                url = url.replace("http://m.musicapp.example", "https://m3ws.musicapp.example");
            }
            //hifi 域名升级到 https
            else if (url.startsWith("http://hifi.mobile.musicapp.example")) {
                url = url.replace("http://hifi.mobile.musicapp.example", "https://hifis.musicapp.example");
            }
        }
        return url;
    }

    /** 是否是Hifi网址 */
    public static boolean isHifiUrl(String url) {
        // Matches both the http hifi host and its https rewrite, so the answer is the same before
        // or after upgradeToHttps.
        return url != null && (url.startsWith("http://hifi.mobile.musicapp.example") || url.startsWith("https://hifis.musicapp.example"));
    }
}

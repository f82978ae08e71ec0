/*
 * Holds the recommend list key name and reads the page-size setting from the shared config, using
 * 10 when the value is missing or not positive.
 */
package com.zaltatro.android.app.fanxing.config;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;

public class RecConfig {
    public static String allRecKey = "kanAllRec";

    /** 读取分页个数配置，非正数时使用默认值 10 */
    public static int getPageSize() {
        int pageSize = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_SHOW_RECOMMEND_SORT_REFRESH_TIMES, 10);
        if(pageSize <= 0) return 10; //防呆
        return pageSize;
    }


}

/*
 * JavaScript bridge registered as "external": pages call superCall with an id and a JSON string.
 * Only id 197 is handled. A bean of type 1 becomes a ViewEvent logged to the foreground collector,
 * and a bean of type 2 is stored in a static field shared by all bridges. Every path returns "".
 */
package com.zaltatro.common.datacollect.view.web;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.event.ViewEvent;
import com.zaltatro.common.datacollect.vo.web.WebBean;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class WebExternal {
    public WebExternal() {

    }

    /**
     * Static, so the last type-2 bean from any page or WebView replaces the previous one.
     */
    static WebBean webPairBean;

    /**
     * Per bridge instance, it maps a ViewEvent key to the time it was last logged.
     */
    Map<String, Long> viewEventCache = new HashMap<String, Long>();

    public static void setWebPairBean(WebBean webPairBean) {
        WebExternal.webPairBean = webPairBean;
    }

    public static WebBean getWebPairBean() {
        return webPairBean;
    }

    @JavascriptInterface
    public String superCall(int callid) {
        return "";
    }

    @JavascriptInterface
    public String superCall(int callid, String params) {
        DebugLog.d("siganid", "superCall:" + callid + " str: " + params);
        if (callid == 197) {
            try {
                Gson gson = new Gson();
                WebBean bean = null;
                try {
                    // Malformed JSON is logged and ignored. Null or empty params give a null bean,
                    // whose getType throws into the outer catch.
                    bean = gson.fromJson(params, WebBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                if (bean.getType() == 1) {
                    ViewEvent event = new ViewEvent(bean);
                    //重复上传去重
                    if (viewEventCache.get(event.getKey()) != null) {
                        // The same key arriving again within 100 ms is dropped. For example, a
                        // repeat 40 ms later is skipped, while one 150 ms later is logged.
                        if (System.currentTimeMillis() - viewEventCache.get(event.getKey()) < 100) {
                            return "";
                        }

                    }
                    DataCollector.getForeCollector().logEvent(event);
                    viewEventCache.put(event.getKey(), System.currentTimeMillis());

                } else if (bean.getType() == 2) {
                    setWebPairBean(bean);
                }
                return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }

        }
        return "";
    }
}

/*
 * Wraps one lazily created, shared Gson instance held in a public field. Both parse methods return
 * null instead of throwing when the input is null or empty, the target is null or parsing fails,
 * and they log the raw JSON only in debug builds. toJson lets Gson's exceptions through. Lazy
 * creation is unsynchronized, so concurrent first calls may each build a Gson.
 */
package com.zaltatro.fanxing.pro.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Description：JSON 处理工具类，使用单例模式
 */
public class JsonUtils {

    public static Gson gson;

    /**
     * 解析对象
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        T obj = null;
        try {
            if (TextUtils.isEmpty(json) || cls == null)
                return obj;
            if (gson == null) {
                gson = new Gson();
            }
            obj = gson.fromJson(json, cls);
        } catch (Exception e) {
            if(DebugLog.isDebug){
                DebugLog.error("JSON utils parse error : ",json);
            }
        }
        return obj;
    }

    /**
     * 解析集合
     */
    public static <T> List<T> fromJsonList(String json, Type type) {
        List<T> list = null;
        if (TextUtils.isEmpty(json) || type == null)
            return list;
        if (gson == null) {
            gson = new Gson();
        }
        try {
            list = gson.fromJson(json, type);
        } catch (Exception e) {
            if(DebugLog.isDebug){
                DebugLog.error("JSON utils parse error : ",json);
            }
        }
        return list;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String toJson(Object src) {
        if (gson == null) {
            gson = new Gson();
        }
        return gson.toJson(src);
    }

}

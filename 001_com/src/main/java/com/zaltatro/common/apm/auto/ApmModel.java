/*
 * Entry point for APM timing records: callers get an implementation from create, then call begin,
 * addParam or addBusinessParam, and finish, all with the same key.
 */
package com.zaltatro.common.apm.auto;

import com.zaltatro.common.app.KGCommonApplication;

import java.util.Map;

/**
 * （公共ApmModel入口类）
 */
public abstract class ApmModel {


    /**
     * 根据前后台,生成实例
     */
    public static ApmModel create() {
        // The choice follows the current process. Foreground callers get the cache-backed model,
        // and every other process gets the model that forwards each call to CommonServiceUtil2.
        if (KGCommonApplication.isForeProcess()) {
            return ApmForegroundModel.getInstance();
        } else {
            return ApmBackgroundModel.getInstance();
        }
    }


    /**
     * 记录开始
     */
    public abstract void begin(String key);

    /**
     * 添加一组公共数据
     */
    public abstract void addParam(String key, String value);

    /**
     * 添加一组业务数据
     */
    public abstract void addBusinessParam(String key, String bussinessKey, String bussinessValue);


    /**
     * 记录结束
     */
    public abstract void finish(String key);



    /**
     * 编码并发送
     *
     * @param priority
     *            发送优先级
     *
     * @param type
     *            类型
     * @param state
     *            状态
     * @param extra
     *            额外数据
     */
    public static void sendReport(int priority, String type, int state, Map<String, String> extra, boolean immediatelySend) {
        // extra must be non-null and writable. These puts overwrite any type or state the caller
        // already set before the map is sent.
        extra.put("type", type);
        extra.put("state", String.valueOf(state));
        ApmSender.sendWithPriority(priority, extra, immediatelySend);
    }



}

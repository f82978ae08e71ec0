/*
 * Base for recorders that open, fill and complete an APM session. create returns the remote
 * recorder in the foreground process and the local recorder in any other process.
 */
package com.zaltatro.common.apm.auto;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * （公共ApmRecorder入口类）
 */
public abstract class ApmRecorder {


    /**
     * 根据前后台,生成实例
     */
    public static ApmRecorder create() {
        if (KGCommonApplication.isForeProcess()) {
            return ApmRemoteRecorder.getInstance();
        } else {
            return ApmLocalRecorder.getInstance();
        }
    }


    /**
     * Sub-key names under which a session's start and end times are stored.
     */
    String startKey = "start";
    String endKey = "end";

    /**
     * 记录开始
     *
     * @param key 事件分组key
     */
    public abstract String lookup(String key);

    /**
     * 添加一组数据
     */
    public abstract void store(String key, String subKey, String value);


    /**
     * 结束缓存数据
     *
     * @param key 事件分组key
     */
    public abstract void complete(String key);



}

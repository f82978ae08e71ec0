package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * One launch record of a UserInfoPackage, made by ProtocolHelper.encodeSummaryInfo from a
 * UserInfoBean. Session id, process name and user id may be null and are then left out.
 */
public final class SummaryInfo extends JceStruct {

    /**
     * 记录时间
     */
    public long startTime = 0;

    /**
     * 会话id
     */
    public String sessionId = "";

    /**
     * 进程名
     */
    public String proceName = "";

    /**
     * 用户id
     */
    public String userId = "";

    /**
     * 是否冷启动
     */
    public boolean coldStart = false;

    /**
     * 启动类型
     */
    public byte startType = 0;

    /**
     * 附加字段
     */
    public Map<String, String> valueMap = null;

    public SummaryInfo() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(startTime, 0);
        if (null != sessionId) {
            jceOutputStream.write(sessionId, 1);
        }
        if (null != proceName) {
            jceOutputStream.write(proceName, 2);
        }
        if (null != userId) {
            jceOutputStream.write(userId, 3);
        }
        jceOutputStream.write(coldStart, 4);
        jceOutputStream.write(startType, 5);
        if (null != valueMap) {
            jceOutputStream.write(valueMap, 6);
        }
    }

    static Map<String, String> cache_valueMap = new HashMap<>();

    static {
        cache_valueMap.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.startTime = jceInputStream.read(this.startTime, 0, true);
        this.sessionId = jceInputStream.readString(1, false);
        this.proceName = jceInputStream.readString(2, false);
        this.userId = jceInputStream.readString(3, false);
        this.coldStart = jceInputStream.read(this.coldStart, 4, true);
        this.startType = jceInputStream.read(this.startType, 5, true);
        this.valueMap = (Map<String, String>) jceInputStream.read(cache_valueMap, 6, false);
    }
}

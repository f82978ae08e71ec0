package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The UV report (cmd 840): the launch records of one process with the device's fields, made by
 * ProtocolHelper.encodeUserInfoPackage and carried in RequestPkg.sBuffer.
 */
public final class UserInfoPackage extends JceStruct {

    /**
     * 进程名
     */
    public String proceName = "";

    /**
     * 设备id
     */
    public String deviceId = "";

    /**
     * 启动记录
     */
    public ArrayList<SummaryInfo> list = null;

    /**
     * 设备信息及附加字段
     */
    public Map<String, String> valueMap = null;

    /**
     * 开启的性能插件类型, 逗号分隔
     */
    public String perfType = "";

    /**
     * 上报类型: 1 启动, 2 轮询
     */
    public byte type = 0;

    public UserInfoPackage() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (null != proceName) {
            jceOutputStream.write(proceName, 0);
        }
        if (null != deviceId) {
            jceOutputStream.write(deviceId, 1);
        }
        jceOutputStream.write(list, 2);
        if (null != valueMap) {
            jceOutputStream.write(valueMap, 3);
        }
        if (null != perfType) {
            jceOutputStream.write(perfType, 4);
        }
        jceOutputStream.write(type, 5);
    }

    static ArrayList<SummaryInfo> cache_list = new ArrayList<>();
    static Map<String, String> cache_valueMap = new HashMap<>();

    static {
        cache_list.add(new SummaryInfo());
        cache_valueMap.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.proceName = jceInputStream.readString(0, false);
        this.deviceId = jceInputStream.readString(1, false);
        this.list = (ArrayList<SummaryInfo>) jceInputStream.read(cache_list, 2, true);
        this.valueMap = (Map<String, String>) jceInputStream.read(cache_valueMap, 3, false);
        this.perfType = jceInputStream.readString(4, false);
        this.type = jceInputStream.read(this.type, 5, true);
    }
}

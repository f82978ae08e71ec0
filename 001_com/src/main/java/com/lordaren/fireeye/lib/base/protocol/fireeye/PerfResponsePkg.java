/*
 * Holds a server reply as a JCE struct: a result code, a command number, an optional payload, a
 * server time, a status text and a string map, under tags 0 to 5 shared by writeTo and readFrom. A
 * null payload, status or map is skipped on write.
 */
package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class PerfResponsePkg extends JceStruct {

    /**
     * 返回错误码
     */
    public byte result = 0;

    /**
     * 命令字
     */
    public int cmd = 0;

    /**
     * 返回内容
     */
    public byte sBuffer[] = null;

    /**
     * 服务器时间
     */
    public long serverTime = 0;

    /**
     * 状态
     */
    public String status = "";

    /**
     * 透传字段
     */
    public Map<String, String> valueMap = null;

    public PerfResponsePkg() {
    }

    public PerfResponsePkg(byte result, int cmd, byte[] sBuffer, long serverTime, String status, Map<String, String> valueMap) {
        this.result = result;
        this.cmd = cmd;
        this.sBuffer = sBuffer;
        this.serverTime = serverTime;
        this.status = status;
        this.valueMap = valueMap;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(result, 0);
        jceOutputStream.write(cmd, 1);
        if (null != sBuffer) {
            jceOutputStream.write(sBuffer, 2);
        }
        jceOutputStream.write(serverTime, 3);
        if (null != status) {
            jceOutputStream.write(status, 4);
        }
        if (null != valueMap) {
            jceOutputStream.write(valueMap, 5);
        }
    }

    @Override
    public void display(StringBuilder stringBuilder, int paramInt) {

    }

    /**
     * Static templates for the payload and map reads are shared by all instances, and readFrom
     * keeps what read returns, not these objects.
     */
    static byte cache_sBuffer[] = new byte[1];

    static Map<String, String> cache_valueMap;

    static {
        cache_sBuffer[0] = 0;
        cache_valueMap = new HashMap<>();
        cache_valueMap.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Result and command are the only required tags, matching the two fields writeTo always
        // writes first; serverTime is also always written yet read as optional.
        this.result = jceInputStream.read(this.result, 0, true);
        this.cmd = jceInputStream.read(this.cmd, 1, true);
        this.sBuffer = jceInputStream.read(cache_sBuffer, 2, false);
        this.serverTime = jceInputStream.read(this.serverTime, 3, false);
        this.status = jceInputStream.readString(4, false);
        // The untyped map result is cast, unchecked, to String keys and values.
        this.valueMap = (Map<String, String>) jceInputStream.read(cache_valueMap, 5, false);
    }
}

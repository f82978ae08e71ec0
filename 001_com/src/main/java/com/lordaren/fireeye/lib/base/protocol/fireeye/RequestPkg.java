package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Request envelope of the crash and UV uploads: the header fields of PerfRequestPkg under the same
 * tags, then the session id, apn and android id, with the encoded payload in sBuffer.
 */
public final class RequestPkg extends JceStruct {
    public int platformId = 0;
    public String prodId = "";
    public String bundleId = "";
    public String version = "";
    public String channel = "";
    public String sdkId = "";
    public String sdkVer = "";
    public int cmd = 0;
    public byte sBuffer[] = null;
    public String model = "";
    public String osVer = "";
    public Map<String, String> reserved = null;
    public String deviceId = "";
    public long uploadTime = 0;
    public String qimei = "";
    public String networkType = "";
    public long strategylastUpdateTime = 0;
    public String sessionId = "";
    public String apn = "";
    public String androidId = "";

    static byte[] cache_sBuffer = new byte[]{0};
    static Map<String, String> cache_reserved = new HashMap<>();

    static {
        cache_reserved.put("", "");
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(platformId, 0);
        jceOutputStream.write(prodId, 1);
        jceOutputStream.write(bundleId, 2);
        jceOutputStream.write(version, 3);
        if (null != channel) {
            jceOutputStream.write(channel, 4);
        }
        jceOutputStream.write(sdkId, 5);
        jceOutputStream.write(sdkVer, 6);
        jceOutputStream.write(cmd, 7);
        jceOutputStream.write(sBuffer, 8);
        if (null != model) {
            jceOutputStream.write(model, 9);
        }
        if (null != osVer) {
            jceOutputStream.write(osVer, 10);
        }
        if (null != reserved) {
            jceOutputStream.write(reserved, 11);
        }
        if (null != deviceId) {
            jceOutputStream.write(deviceId, 12);
        }
        jceOutputStream.write(uploadTime, 13);
        if (null != qimei) {
            jceOutputStream.write(qimei, 15);
        }
        if (null != networkType) {
            jceOutputStream.write(networkType, 17);
        }
        jceOutputStream.write(strategylastUpdateTime, 18);
        if (null != sessionId) {
            jceOutputStream.write(sessionId, 19);
        }
        if (null != apn) {
            jceOutputStream.write(apn, 20);
        }
        if (null != androidId) {
            jceOutputStream.write(androidId, 21);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.platformId = jceInputStream.read(this.platformId, 0, true);
        this.prodId = jceInputStream.readString(1, true);
        this.bundleId = jceInputStream.readString(2, true);
        this.version = jceInputStream.readString(3, true);
        this.channel = jceInputStream.readString(4, false);
        this.sdkId = jceInputStream.readString(5, true);
        this.sdkVer = jceInputStream.readString(6, true);
        this.cmd = jceInputStream.read(this.cmd, 7, true);
        this.sBuffer = jceInputStream.read(cache_sBuffer, 8, true);
        this.model = jceInputStream.readString(9, false);
        this.osVer = jceInputStream.readString(10, false);
        this.reserved = (Map<String, String>) jceInputStream.read(cache_reserved, 11, false);
        this.deviceId = jceInputStream.readString(12, false);
        this.uploadTime = jceInputStream.read(this.uploadTime, 13, false);
        this.qimei = jceInputStream.readString(15, false);
        this.networkType = jceInputStream.readString(17, false);
        this.strategylastUpdateTime = jceInputStream.read(this.strategylastUpdateTime, 18, false);
        this.sessionId = jceInputStream.readString(19, false);
        this.apn = jceInputStream.readString(20, false);
        this.androidId = jceInputStream.readString(21, false);
    }
}

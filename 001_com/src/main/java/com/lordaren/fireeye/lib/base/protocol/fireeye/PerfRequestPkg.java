/*
 * Holds the header of a performance upload request as a JCE struct: app and SDK identity, a
 * command number, the encoded payload in sBuffer, device details and a reserved string map.
 * writeTo emits each field under a fixed tag from 0 to 18, and readFrom reads it back under the
 * same tag, so changing a tag on one side alone breaks round trips.
 * ProtocolHelper.encode2PerfRequestPkg fills it with command 515 and leaves channel, imei, qimei,
 * mac and strategylastUpdateTime at their defaults.
 */
package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class PerfRequestPkg extends JceStruct {

    /**
     * 平台Id
     */
    public int platformId = 0;

    /**
     * 业务Id
     */
    public String prodId = "";

    /**
     * 包名
     */
    public String bundleId = "";

    /**
     * 应用版本号
     */
    public String version = "";

    /**
     * 渠道号
     */
    public String channel = "";

    /**
     * sdkId
     */
    public String sdkId = "";

    /**
     * sdk版本号
     */
    public String sdkVer = "";

    /**
     * 命令字
     */
    public int cmd = 0;

    /**
     * 请求内容
     */
    public byte sBuffer[] = null;

    /**
     * 手机型号
     */
    public String model = "";

    /**
     * 操作系统版本
     */
    public String osVer = "";

    /**
     * 保留
     */
    public Map<String, String> reserved = null;

    /**
     * 设备Id
     */
    public String deviceId = "";

    /**
     * 上报时间戳
     */
    public long uploadTime = 0L;

    /**
     * IMEI
     */
    public String imei = "";

    /**
     * qimei唯一标识
     */
    public String qimei = "";

    /**
     * mac地址
     */
    public String mac = "";

    /**
     * 网络类型
     */
    public String networkType = "";

    /**
     * 策略上次更新时间
     */
    public long strategylastUpdateTime = 0L;

    public PerfRequestPkg() {
    }

    public PerfRequestPkg(int platformId, String prodId, String bundleId, String version,
                          String channel, String sdkId, String sdkVer, int cmd, byte[] sBuffer,
                          String model, String osVer, Map<String, String> reserved,
                          String deviceId, long uploadTime, String imei, String qimei,
                          String mac, String networkType, long strategylastUpdateTime) {
        this.platformId = platformId;
        this.prodId = prodId;
        this.bundleId = bundleId;
        this.version = version;
        this.channel = channel;
        this.sdkId = sdkId;
        this.sdkVer = sdkVer;
        this.cmd = cmd;
        this.sBuffer = sBuffer;
        this.model = model;
        this.osVer = osVer;
        this.reserved = reserved;
        this.deviceId = deviceId;
        this.uploadTime = uploadTime;
        this.imei = imei;
        this.qimei = qimei;
        this.mac = mac;
        this.networkType = networkType;
        this.strategylastUpdateTime = strategylastUpdateTime;
    }


    /**
     * The strings at tags 1, 2, 3, 5 and 6, the payload at 8 and the numbers at 0, 7, 13 and 18
     * are written without a null check; these cover every tag readFrom requires. sBuffer starts as
     * null, so callers assign it before writeTo, as ProtocolHelper does with at least a
     * zero-length array.
     */
    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(platformId, 0);
        jceOutputStream.write(prodId, 1);
        jceOutputStream.write(bundleId, 2);
        jceOutputStream.write(version, 3);
        // Optional strings and the map are skipped when null, so those tags are absent from the
        // bytes rather than empty.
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
        if (null != imei) {
            jceOutputStream.write(imei, 14);
        }
        if (null != qimei) {
            jceOutputStream.write(qimei, 15);
        }
        if (null != mac) {
            jceOutputStream.write(mac, 16);
        }
        if (null != networkType) {
            jceOutputStream.write(networkType, 17);
        }
        jceOutputStream.write(strategylastUpdateTime, 18);
    }

    @Override
    public void display(StringBuilder stringBuilder, int paramInt) {

    }

    /**
     * Static templates passed to read for tags 8 and 11 are shared by every instance, and readFrom
     * keeps what read returns, not the template itself.
     */
    static byte cache_sBuffer[] = new byte[1];

    static Map<String, String> cache_reserved;

    static {
        cache_sBuffer[0] = 0;
        cache_reserved = new HashMap<>();
        // The map template holds a single pair whose key and value are both empty strings.
        cache_reserved.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tags 0 to 3 and 5 to 8 are read as required, matching fields that writeTo always emits;
        // tags 13 and 18 are always written but read as optional.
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
        // The map comes back untyped and is cast, unchecked, to String keys and values.
        this.reserved = (Map<String, String>) jceInputStream.read(cache_reserved, 11, false);
        this.deviceId = jceInputStream.readString(12, false);
        this.uploadTime = jceInputStream.read(this.uploadTime, 13, false);
        this.imei = jceInputStream.readString(14, false);
        this.qimei = jceInputStream.readString(15, false);
        this.mac = jceInputStream.readString(16, false);
        this.networkType = jceInputStream.readString(17, false);
        this.strategylastUpdateTime = jceInputStream.read(this.strategylastUpdateTime, 18, false);
    }

}

/*
 * Carries one upload entry as a JCE struct with seventeen fields: twelve strings, an int merge
 * count, an AppInfo, an Attachment list, two string maps and a byte array. writeTo emits them
 * under tags 0 to 16, and readFrom reads the same tags back in the same order, with tags 0, 1, 2,
 * 8 and 9 required. ProtocolHelper builds one per ReportData through
 * ReportData.fillPerformanceUpload and packs the results into a PerformanceUploadPackage.
 */
package com.lordaren.fireeye.lib.base.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PerformanceUpload extends JceStruct {

    /**
     * 类型
     */
    public String type = "";

    /**
     * 来源
     */
    public String sourceVia = "";

    /**
     * sdk版本号
     */
    public String sourceViaVer = "";

    /**
     * 异常、质量事件名称
     */
    public String perfName = "";

    /**
     * 原因
     */
    public String perfMessage = "";

    /**
     * 发生位置
     */
    public String perfAddr = "";

    /**
     * 所在线程
     */
    public String callThread = "";

    /**
     * 堆栈
     */
    public String callStack = "";

    /**
     * 唯一标示
     */
    public String perfuid = "";

    /**
     * 合并个数
     */
    public int mergeCount = 0;

    /**
     * 用户业务Id
     */
    public String userid = "";

    /**
     * 设备Id
     */
    public String deviceId = "";

    /**
     * 应用信息
     */
    public AppInfo appInfo = null;

    /**
     * 附件信息
     */
    public ArrayList<Attachment> attaches = null;

    /**
     * 扩展信息(定制)
     */
    public Map<String, String> valueMap = null;

    /**
     * 扩展信息(用户信息)
     */
    public Map<String, String> userMap = null;

    /**
     * 扩展信息
     */
    public byte moreInfo[] = null;

    public PerformanceUpload() {
    }

    /**
     * Copies every argument as given, including null for any field, which writeTo then skips
     * unless the field sits at a tag it always writes.
     */
    public PerformanceUpload(String type, String sourceVia, String sourceViaVer,
                             String perfName, String perfMessage, String perfAddr, String callThread,
                             String callStack, String perfuid, int mergeCount, String userid,
                             String deviceId, AppInfo appInfo, ArrayList<Attachment> attaches,
                             Map<String, String> valueMap, Map<String, String> userMap, byte[] moreInfo) {
        this.type = type;
        this.sourceVia = sourceVia;
        this.sourceViaVer = sourceViaVer;
        this.perfName = perfName;
        this.perfMessage = perfMessage;
        this.perfAddr = perfAddr;
        this.callThread = callThread;
        this.callStack = callStack;
        this.perfuid = perfuid;
        this.mergeCount = mergeCount;
        this.userid = userid;
        this.deviceId = deviceId;
        this.appInfo = appInfo;
        this.attaches = attaches;
        this.valueMap = valueMap;
        this.userMap = userMap;
        this.moreInfo = moreInfo;
    }

    /**
     * type, sourceVia, sourceViaVer, perfuid and mergeCount are written without a null check and
     * are exactly the tags readFrom requires. Every other field is skipped when null, so appInfo,
     * attaches, valueMap, userMap and moreInfo, which start as null, stay off the wire unless set.
     */
    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(type, 0);
        jceOutputStream.write(sourceVia, 1);
        jceOutputStream.write(sourceViaVer, 2);
        if (null != perfName) {
            jceOutputStream.write(perfName, 3);
        }
        if (null != perfMessage) {
            jceOutputStream.write(perfMessage, 4);
        }
        if (null != perfAddr) {
            jceOutputStream.write(perfAddr, 5);
        }
        if (null != callThread) {
            jceOutputStream.write(callThread, 6);
        }
        if (null != callStack) {
            jceOutputStream.write(callStack, 7);
        }
        // perfuid and mergeCount sit between optional tags, yet they are always written.
        jceOutputStream.write(perfuid, 8);
        jceOutputStream.write(mergeCount, 9);
        if (null != userid) {
            jceOutputStream.write(userid, 10);
        }
        if (null != deviceId) {
            jceOutputStream.write(deviceId, 11);
        }
        if (null != appInfo) {
            jceOutputStream.write(appInfo, 12);
        }
        if (null != attaches) {
            jceOutputStream.write(attaches, 13);
        }
        if (null != valueMap) {
            jceOutputStream.write(valueMap, 14);
        }
        if (null != userMap) {
            jceOutputStream.write(userMap, 15);
        }
        if (null != moreInfo) {
            jceOutputStream.write(moreInfo, 16);
        }
    }

    @Override
    public void display(StringBuilder stringBuilder, int paramInt) {

    }

    /**
     * Static templates for the object reads at tags 12 to 16 are created once when the class loads
     * and shared by all instances; readFrom keeps what read returns, not these objects.
     */
    static AppInfo cache_appInfo = new AppInfo();
    static ArrayList<Attachment> cache_attaches = new ArrayList<>();

    static {
        // The list template holds one default Attachment, and each map template holds one pair
        // with an empty key and value.
        Attachment tempAttach = new Attachment();
        cache_attaches.add(tempAttach);
    }

    static Map<String, String> cache_valueMap;

    static {
        cache_valueMap = new HashMap<>();
        cache_valueMap.put("", "");
    }

    static Map<String, String> cache_userMap;

    static {
        cache_userMap = new HashMap<>();
        cache_userMap.put("", "");
    }

    static byte cache_moreInfo[] = new byte[1];

    static {
        cache_moreInfo[0] = 0;
    }

    /**
     * Only tags 0, 1, 2, 8 and 9 are required, matching the fields writeTo always emits; every
     * other tag is optional.
     */
    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.read(this.type, 0, true);
        this.sourceVia = jceInputStream.readString(1, true);
        this.sourceViaVer = jceInputStream.readString(2, true);
        this.perfName = jceInputStream.readString(3, false);
        this.perfMessage = jceInputStream.readString(4, false);
        this.perfAddr = jceInputStream.readString(5, false);
        this.callThread = jceInputStream.readString(6, false);
        this.callStack = jceInputStream.readString(7, false);
        this.perfuid = jceInputStream.readString(8, true);
        this.mergeCount = jceInputStream.read(this.mergeCount, 9, true);
        this.userid = jceInputStream.readString(10, false);
        this.deviceId = jceInputStream.readString(11, false);
        // The object reads return untyped values that are cast to AppInfo, an Attachment list and
        // String maps, with the generic casts unchecked.
        this.appInfo = (AppInfo) jceInputStream.read(cache_appInfo, 12, false);
        this.attaches = (ArrayList<Attachment>) jceInputStream.read(cache_attaches, 13, false);
        this.valueMap = (Map<String, String>) jceInputStream.read(cache_valueMap, 14, false);
        this.userMap = (Map<String, String>) jceInputStream.read(cache_userMap, 15, false);
        this.moreInfo = jceInputStream.read(cache_moreInfo, 16, false);
    }
}

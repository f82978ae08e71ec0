package com.lordaren.fireeye.crash.protocol.fireeye;

import com.lordaren.fireeye.lib.base.protocol.fireeye.AppInfo;
import com.lordaren.fireeye.lib.base.protocol.fireeye.Attachment;
import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One crash on the wire, made by CrashHandlerHelper.encodeExceptionUpload from a CrashDetailBean:
 * type, time and uid are always written, the rest only when set.
 */
public final class ExceptionUpload extends JceStruct {

    /**
     * 异常类型: 1xx 单次, 2xx 合并
     */
    public String type = "";

    /**
     * 发生时间
     */
    public long crashTime = 0;

    public String expName = "";

    public String expMessage = "";

    public String expAddr = "";

    public String callStack = "";

    /**
     * 全部线程堆栈: 线程名 -> 堆栈
     */
    public Map<String, String> allStacks = null;

    public String expuid = "";

    public String session = "";

    public String userid = "";

    public String deviceId = "";

    public String crashThread = "";

    public AppInfo appInfo = null;

    /**
     * 加载的so库
     */
    public ArrayList<AppInfo> libInfos = null;

    public ArrayList<AppInfo> plugins = null;

    /**
     * 次数(合并的次数加本次)
     */
    public int crashCount = 0;

    public ArrayList<Attachment> attaches = null;

    public Map<String, String> valueMap = null;

    public Map<String, String> userMap = null;

    public ExceptionUpload() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(type, 0);
        jceOutputStream.write(crashTime, 1);
        if (null != expName) {
            jceOutputStream.write(expName, 2);
        }
        if (null != expMessage) {
            jceOutputStream.write(expMessage, 3);
        }
        if (null != expAddr) {
            jceOutputStream.write(expAddr, 4);
        }
        if (null != callStack) {
            jceOutputStream.write(callStack, 5);
        }
        if (null != allStacks) {
            jceOutputStream.write(allStacks, 6);
        }
        jceOutputStream.write(expuid, 7);
        if (null != session) {
            jceOutputStream.write(session, 8);
        }
        if (null != userid) {
            jceOutputStream.write(userid, 9);
        }
        if (null != deviceId) {
            jceOutputStream.write(deviceId, 10);
        }
        if (null != crashThread) {
            jceOutputStream.write(crashThread, 11);
        }
        if (null != appInfo) {
            jceOutputStream.write(appInfo, 12);
        }
        if (null != libInfos) {
            jceOutputStream.write(libInfos, 13);
        }
        if (null != plugins) {
            jceOutputStream.write(plugins, 14);
        }
        jceOutputStream.write(crashCount, 15);
        if (null != attaches) {
            jceOutputStream.write(attaches, 16);
        }
        if (null != valueMap) {
            jceOutputStream.write(valueMap, 17);
        }
        if (null != userMap) {
            jceOutputStream.write(userMap, 18);
        }
    }

    /**
     * Prototypes for read: each one entry gives the reader the element or key and value types.
     */
    static Map<String, String> cache_allStacks = new HashMap<>();
    static AppInfo cache_appInfo = new AppInfo();
    static ArrayList<AppInfo> cache_libInfos = new ArrayList<>();
    static ArrayList<AppInfo> cache_plugins = new ArrayList<>();
    static ArrayList<Attachment> cache_attaches = new ArrayList<>();
    static Map<String, String> cache_valueMap = new HashMap<>();
    static Map<String, String> cache_userMap = new HashMap<>();

    static {
        cache_allStacks.put("", "");
        cache_libInfos.add(new AppInfo());
        cache_plugins.add(new AppInfo());
        cache_attaches.add(new Attachment());
        cache_valueMap.put("", "");
        cache_userMap.put("", "");
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.type = jceInputStream.readString(0, true);
        this.crashTime = jceInputStream.read(this.crashTime, 1, true);
        this.expName = jceInputStream.readString(2, false);
        this.expMessage = jceInputStream.readString(3, false);
        this.expAddr = jceInputStream.readString(4, false);
        this.callStack = jceInputStream.readString(5, false);
        this.allStacks = (Map<String, String>) jceInputStream.read(cache_allStacks, 6, false);
        this.expuid = jceInputStream.readString(7, true);
        this.session = jceInputStream.readString(8, false);
        this.userid = jceInputStream.readString(9, false);
        this.deviceId = jceInputStream.readString(10, false);
        this.crashThread = jceInputStream.readString(11, false);
        this.appInfo = (AppInfo) jceInputStream.read(cache_appInfo, 12, false);
        this.libInfos = (ArrayList<AppInfo>) jceInputStream.read(cache_libInfos, 13, false);
        this.plugins = (ArrayList<AppInfo>) jceInputStream.read(cache_plugins, 14, false);
        this.crashCount = jceInputStream.read(this.crashCount, 15, false);
        this.attaches = (ArrayList<Attachment>) jceInputStream.read(cache_attaches, 16, false);
        this.valueMap = (Map<String, String>) jceInputStream.read(cache_valueMap, 17, false);
        this.userMap = (Map<String, String>) jceInputStream.read(cache_userMap, 18, false);
    }
}

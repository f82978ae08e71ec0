/*
 * Turns callbacks about sensitive calls (network connects, device-identifier and content queries,
 * permission requests, camera, audio, location, Wi-Fi and Bluetooth access) into TraceArgs
 * records. Each record captures the calling thread's stack and is posted to a Handler. The
 * Handler's handleMessage derives a stack digest and drops connects to filtered hosts through
 * Clerk.intercept. It then lets Clerk.checkPass throttle each key so that only its 1st, 2nd, 4th,
 * 8th and later power-of-two hits pass, with caps on key count and hit count that produce Overflow
 * summaries. Clerk state is read and written only from handleMessage, so it is used only on the
 * Handler's looper thread.
 */
package com.zaltatro.framework.hack.trace;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.hack.Const;
import com.zaltatro.framework.hack.HackHub;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * hack行为跟踪器
 */
public class InvokeTracer {
    private static final String TAG = "Hack.Trace";

    public static void start() {
        // Only logs the outcome; in non-debug builds the choice is left to
        // DisplayUtils.isHitPercent(10.0F).
        if (DebugLog.isDebug || DisplayUtils.isHitPercent(10.0F)) {
            Log.e(TAG, "start trace invocation");
        } else {
            Log.e(TAG, "not be picked, ignore trace invocation");
        }
    }

    /**
     * 监听所有监听项
     */
    private void listening() {
        // Registers the one invokeMonitor with nine HackHub accessors through care(...), so all
        // these categories report into the same set of callbacks below.
        HackHub.net().care(invokeMonitor);
        HackHub.pkg().care(invokeMonitor);
        HackHub.phone().care(invokeMonitor);
        HackHub.am().care(invokeMonitor);
        HackHub.provider().care(invokeMonitor);
        HackHub.camera().care(invokeMonitor);
        HackHub.location().care(invokeMonitor);
        HackHub.wifi().care(invokeMonitor);
        HackHub.bluetooth().care(invokeMonitor);
    }

    /**
     * Holds the per-key throttling state; only scheduler.handleMessage touches it, so every update
     * happens on the Handler's thread.
     */
    private final Clerk clerk = new Clerk();

    /**
     * 调用入口均投递消息处理
     */
    private final Handler scheduler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries one TraceArgs posted by TraceArgs.into; genCaller runs here,
            // but its frames were captured on the calling thread when the callback fired, so they
            // describe the hooked caller rather than this Handler.
            TraceArgs args = (TraceArgs) msg.obj;
            String[] traceData = args.genCaller();
            String trace = traceData[0];
            String trackKey = traceData[1];
            String stackHash = traceData[2];

            if (clerk.intercept(args)) {
                return;
            }

            // msg is rebound to a fresh Message that serves only as an out-parameter: checkPass
            // writes the hit count into arg1 on a pass and may put a Clerk.Overflow into obj on a
            // block. Connect traces are keyed by host string, all others by the stack digest in
            // traceData[1].
            if (!clerk.checkPass(args.type, args.genContentKey(), trackKey, msg = Message.obtain())) {
                // obj is set only when a cap is exceeded, and the Overflow factories can return
                // null, so the cast is guarded.
                if (msg.obj != null) {
                    Clerk.Overflow o = (Clerk.Overflow) msg.obj;
                }
                return;
            }

            args.getTypeDesc();
            Arrays.toString(args.contents);
            // arg1 is the running hit count of the passing record, e.g. 8 when a key's eighth hit
            // passes; SDK loads always report 1.
            int hitCount = msg.arg1;
        }
    };

    /*
        统一监听各类敏感调用，转为跟踪记录
     */
    private final HackHub.UnionMonitor invokeMonitor = new HackHub.UnionMonitor() {
        // Literal action and extra names of the platform's permission-request intent, compared
        // against started intents in onStartActivity.
        public static final String ACTION_REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
        public static final String EXTRA_REQUEST_PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

        @Override
        public void onNetConnect(@Nullable InetAddress address) {
            netConnectCalling(address);
        }

        @Override
        public void onGetInstalledPackages(boolean granted) {
            // The installed-app, device-id, IMEI and MEID callbacks record only when granted is
            // true; the telephony callbacks from onGetNai on record whatever the flag says.
            if (granted) {
                getPrivacyInfoCalling("apps");
            }
        }

        @Override
        public void onGetInstalledApplications(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("apps");
            }
        }

        @Override
        public void onGetDeviceId0(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("deviceId");
            }
        }

        @Override
        public void onGetDeviceId1(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("deviceId");
            }
        }

        @Override
        public void onGetImei(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("imei");
            }
        }

        @Override
        public void onGetMeid(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("meid");
            }
        }

        @Override
        public void onGetNai(boolean granted) {
            getPrivacyInfoCalling("nai");
        }

        @Override
        public void onGetCellLocation(boolean granted) {
            getPrivacyInfoCalling("cellLocation");
        }

        @Override
        public void onGetNeighboringCellInfo(boolean granted) {
            getPrivacyInfoCalling("neighboringCellInfo");
        }

        @Override
        public void onGetSimSerialNumber(boolean granted) {
            getPrivacyInfoCalling("simSerialNum");
        }

        @Override
        public void onGetSubscriberId(boolean granted) {
            getPrivacyInfoCalling("subscriberId");
        }

        @Override
        public void onGetLine1Number(boolean granted) {
            getPrivacyInfoCalling("line1Num");
        }

        @Override
        public void onGetVoiceMailNumber(boolean granted) {
            getPrivacyInfoCalling("voiceMailNum");
        }

        @Override
        public void onGetAllCellInfo(boolean granted) {
            getPrivacyInfoCalling("allCellInfo");
        }

        @Override
        public void onQuery(String uri, boolean granted) {
            // The authority is mapped to a short description through Const.InfoDesc.ofAuthority;
            // an unmapped authority is still recorded as "unknown", and only the contacts
            // authority is skipped when not granted.
            String name = Const.InfoDesc.ofAuthority(uri);
            if ("com.android.contacts".equals(uri) && !granted) {
                //判断权限行为：联系人专用
                return;
            }

            if (name == null) {
                getPrivacyInfoCalling("unknown");
            } else {
                getPrivacyInfoCalling(name);
            }
        }

        @Override
        public void onStartActivity(Object[] args) {
            Intent intent = null;
            // Takes the first Intent among the start-activity arguments; a call with no Intent
            // argument records nothing.
            for (Object arg : args) {
                if (arg instanceof Intent) {
                    intent = (Intent) arg;
                    break;
                }
            }

            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // A permission request with a missing or empty names extra records nothing; otherwise
            // the whole names array becomes one permission trace.
            if (ACTION_REQUEST_PERMISSIONS.equals(action)) {
                String[] permissions = intent.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES);
                if (permissions == null || permissions.length <= 0) {
                    return;
                }
                requestPermissionCalling(permissions);
            } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ||
                    android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(action)) {
                //询问拍摄
                getPrivacyInfoCalling("camera");
            } else if (Intent.ACTION_GET_CONTENT.equals(action)) {
                //询问数据提供者
                getPrivacyInfoCalling("content");
            }
        }

        @Override
        public void onAudio() {
            getPrivacyInfoCalling("audio");
        }

        @Override
        public void onCamera() {
            getPrivacyInfoCalling("camera");
        }

        @Override
        public void onOperateLocation() {
            getPrivacyInfoCalling("location");
        }

        @Override
        public void onGetWifiInfo(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("wifiInfo");
            }
        }

        @Override
        public void onGetScanResults(boolean granted) {
            if (granted) {
                getPrivacyInfoCalling("wifiScanResult");
            }
        }

        @Override
        public void onGetBluetoothGatt(boolean granted) {
            //强制监听
            getPrivacyInfoCalling("bluetooth");
        }
    };

    private void netConnectCalling(@Nullable InetAddress address) {
        if (DebugLog.isDebug) {
            DebugLog.e(TAG, "netConnectCalling >> " + address);
        }
        // The stack is captured here, on the thread that made the hooked call, before the record
        // is handed to the Handler.
        new TraceArgs<>(TraceArgs.TYPE_CONNECT, new InetAddressWrapper[]{new InetAddressWrapper(address)}, Thread
                .currentThread().getStackTrace()).into(scheduler);
    }

    private void getPrivacyInfoCalling(@NonNull String desc) {
        Log.i(TAG, "getPrivacyInfoCalling >> " + desc);
        // Info and permission traces are throttled by caller digest, so one call path that asks
        // for different descriptions shares a single Record.
        new TraceArgs<>(TraceArgs.TYPE_INFO, new String[]{desc}, Thread.currentThread().getStackTrace()).into
                (scheduler);
    }

    private void requestPermissionCalling(String[] permissionGroup) {
        Log.i(TAG, "requestPermissionCalling >> " + Arrays.deepToString(permissionGroup));
        new TraceArgs<>(TraceArgs.TYPE_PERMISSION, permissionGroup, Thread.currentThread().getStackTrace()).into(scheduler);
    }

    private void findSdkLoading(int sdkId, long time) {
        Log.i(TAG, "findSdkLoading >> " + sdkId);
        // No stack is passed, so genCaller gives its "assemble.none" result; checkPass lets
        // SDK-load traces through without touching any Record.
        new TraceArgs<>(TraceArgs.TYPE_SDK_LOAD, new String[]{"" + sdkId}, null).into(scheduler);
    }

    /*-----------------------------------------------------------------------------------------
    |                          inner classes
    -----------------------------------------------------------------------------------------*/
    private static class TraceArgs<T> {
        /**
         * Type codes; getTypeDesc, intercept and checkPass compare against these values, and
         * checkPass chooses content or caller keying by them.
         */
        public static final int TYPE_CONNECT = 1;
        public static final int TYPE_INFO = 2;
        public static final int TYPE_PERMISSION = 3;
        public static final int TYPE_SDK_LOAD = 4;

        public final T[] contents;
        public final StackTraceElement[] caller;
        public final int type;

        TraceArgs(int type, @NonNull T[] contents, StackTraceElement[] caller) {
            this.type = type;
            this.contents = contents;
            this.caller = caller;
        }

        void into(Handler scheduler) {
            // Wraps this record as obj of a what=0 Message targeted at scheduler, so processing
            // happens later on that Handler's thread, in the order the records were posted.
            Message.obtain(scheduler, 0, this).sendToTarget();
        }

        String getTypeDesc() {
            String desc = "unknown";
            // Values outside 1 to 4 keep the "unknown" label.
            switch (type) {
                case 1:
                    desc = "connect";
                    break;
                case 2:
                    desc = "info";
                    break;
                case 3:
                    desc = "permission";
                    break;
                case 4:
                    desc = "loadSdk";
                    break;
                default:
                    break;
            }
            return desc;
        }

        /*
            返回 contents 对应的 收容分类器key
         */
        String genContentKey() {
            // Empty contents give "key.none"; a single element gives its string form (for
            // connects, the wrapper's host name); several are joined with no separator, e.g.
            // {"a","b"} gives "ab".
            if (contents.length <= 0) {
                return "key.none";
            } else if (contents.length == 1) {
                return "" + contents[0];
            } else {
                StringBuilder sb = new StringBuilder();
                for (T data : contents) {
                    sb.append(data);
                }
                return sb.toString();
            }
        }

        /*
            @ index=0 为 caller 的压缩字符串，用以输出
            @ index=1 为 caller 的摘要值，用以区分caller类型
            @ index=2 为固定值 "1000"
         */
        @NonNull
        String[] genCaller() {
            // Without frames the three slots hold "assemble.none", "-1", "-1", and an exception
            // while assembling gives "assemble.e.<message>", "-2", "-2"; these fallback keys are
            // not empty, so in checkPass all such calls share one Record.
            String[] array = new String[3];
            if (caller != null && caller.length > 0) {
                try {
                    //对调用顺序进行包范围 & 包名标识压缩
                    StringBuilder sb = new StringBuilder();
                    StringBuilder sbForMd5 = new StringBuilder();
                    int callPosition = 0;
                    // Frames before the first com.zaltatro.framework.hack frame and the run of
                    // hack frames are skipped; recording starts at the first frame after leaving
                    // that run, and once the state is 2 it never changes.
                    int inWantedPart = 0;//0：未进入；1：进入；2：已离开
                    for (StackTraceElement element : caller) {
                        String classname = element.getClassName();
                        if (inWantedPart != 2) {
                            if (classname.startsWith("com.zaltatro.framework.hack")) {
                                inWantedPart = 1;
                            } else {
                                inWantedPart = inWantedPart == 0 ? 0 : 2;
                            }
                            if (inWantedPart != 2) {
                                continue;
                            }
                        }

                        // Platform, core library and okhttp frames are dropped even after the hack
                        // run, so the trace lists application callers; dropped frames do not count
                        // toward the limit of 30.
                        if (classname.startsWith("java.")
                                || classname.startsWith("libcore.")
                                || classname.startsWith("android.")
                                || classname.startsWith("com.android.okhttp")
                                || classname.startsWith("okhttp3.")
                                ) {
                            continue;
                        }
                        String nameNode = classname + '#' + element.getMethodName();
                        sb.append(nameNode).append(':').append(element.getLineNumber()).append('\n');
                        sbForMd5.append(nameNode).append('\n');
                        // Stops after 30 recorded frames, bounding both the output string and the
                        // digest input.
                        if (++callPosition >= 30) {
                            break;
                        }
                    }

                    String trace = sb.toString();
                    String md5 = Md5Helper.getMd5(sbForMd5.toString());

                    array[0] = trace;//to output
                    array[1] = md5;//to distinct
                    array[2] = 1000 + "";//to key
                } catch (Throwable e) {
                    array[0] = "assemble.e." + e.getMessage();
                    array[1] = "-2";
                    array[2] = "-2";
                }
            } else {
                array[0] = "assemble.none";
                array[1] = "-1";
                array[2] = "-1";
            }
            return array;
        }
    }

    /*
        收容分类器：
            用于给不同的 key 值 分类报警阈值，超过拦截，并输出
     */
    private static class Clerk {
        /**
         * A new key is refused once its map already holds more than 300 keys, so each map grows to
         * at most 301 entries; a key is refused from then on once its hit count exceeds 1024.
         */
        private static final int LIMIT_KEY_NUM = 300;
        private static final int LIMIT_REQ_NUM = 1024;

        /**
         * Keys already reported as overflowed, plus the "KeyOverflow" marker; created lazily and
         * used so that each Overflow is produced at most once.
         */
        private List<String> overflowed;
        /**
         * contentMap serves only connect traces, keyed by host; callerMap serves info and
         * permission traces, keyed by stack digest.
         */
        private HashMap<String, Record> contentMap = new HashMap<>();
        private HashMap<String, Record> callerMap = new HashMap<>();

        final boolean intercept(TraceArgs args) {
            if (args.type == TraceArgs.TYPE_CONNECT) {
                // contents[0] is an InetAddressWrapper for connect traces, so this is the host
                // name, address or "null"; hosts containing the fixed substring are dropped before
                // any throttling.
                String host = args.contents[0].toString();
                if (!TextUtils.isEmpty(host) && host.contains("kugou")) {
                    DebugLog.e(TAG, "connecting to kugou host, ignore");
                    return true;
                }
            }
            return false;
        }

        //@return true:passed;false:blocked;
        final boolean checkPass(int type, String contentKey, String callerKey, Message outMsg) {
            // SDK-load traces skip throttling entirely and always report a hit count of 1.
            if (type == TraceArgs.TYPE_SDK_LOAD) {
                outMsg.arg1 = 1;
                return true;
            }

            HashMap<String, Record> map;
            String key;
            if (type == TraceArgs.TYPE_CONNECT) {
                map = contentMap;
                key = contentKey;
            } else {
                map = callerMap;
                key = callerKey;
            }

            // An empty key blocks; the genCaller fallbacks "-1" and "-2" are not empty and get
            // past this check.
            if (TextUtils.isEmpty(key)) {
                //params error, ret block
                return false;
            }

            Record r = map.get(key);
            if (r == null) {
                // Only new keys meet the key cap; keys already in the map keep being counted.
                if (map.size() > LIMIT_KEY_NUM) {
                    //防超限：map超出大小，阻挡并输出
                    Log.e(TAG, "map is too big, refuse new key");
                    if (overflowed == null) {
                        overflowed = new ArrayList<>();
                    }
                    outMsg.obj = Overflow.createKeyOverflow(overflowed, type, map);
                    return false;
                }
                map.put(key, r = new Record());
            }

            // Checked before the increment: the 1024th hit can still pass because 1024 is a power
            // of two, the 1025th is refused by the mask test, and from the 1026th on each call
            // returns here, with an Overflow only the first time.
            if (r.requests > LIMIT_REQ_NUM) {
                //防超限：请求次数过多，阻挡并输出
                Log.e(TAG, "requested count is too much, refuse.");
                if (overflowed == null) {
                    overflowed = new ArrayList<>();
                }
                outMsg.obj = Overflow.createReqOverflow(overflowed, key);
                return false;
            }

            /*
                防采样率阻塞：超过请求次数后，按1/2,1/4,1/8,1/16,1/32等比率衰减
             */
            if ((++r.requests) == r.passesMask) {//1,2,4,8,16,32,64,128..直接位移（叠加阻塞率无误差）
                Log.e(TAG, "pass >> " + r.toString());
                outMsg.arg1 = r.requests;
                r.passesMask <<= 1;
                return true;
            }

            Log.i(TAG, "refuse >> " + r.toString());
            return false;
        }

        /**
         * Per-key counters; since passesMask starts at 1 and only doubles, it is always the power
         * of two at which the next pass happens.
         */
        static class Record {
            int requests = 0; //总共被命中次数, 0, 1, 2, 3, 4 ...
            int passesMask = 1; //被放行次数掩码, 1, 2, 4, 8, 16 ...

            @Override
            public String toString() {
                return "{" + requests + ',' + passesMask + "}";
            }
        }

        static class Overflow {
            public String info;
            public int code;

            /**
             * Builds a summary only for connect keys and only once per Clerk; other types, or a
             * repeat, return null. Each host key is split on dots and segments are counted across
             * keys, e.g. "a.example.com" and "b.example.com" give example=2, com=2, a=1, b=1; the
             * 20 most frequent are joined as "seg=count;".
             */
            static Overflow createKeyOverflow(List<String> overflowed, int type, Map<String, Record> map) {
                if (type == TraceArgs.TYPE_CONNECT && !overflowed.contains("KeyOverflow")) {
                    //key超限
                    overflowed.add("KeyOverflow");
                    Overflow oc = new Overflow();
                    oc.code = 1001;
                    Set<String> keys = map.keySet();
                    Map<String, Integer> tmp = new HashMap<>();
                    for (String k : keys) {
                        if (TextUtils.isEmpty(k)) {
                            continue;
                        }
                        String[] split = k.split("\\.");
                        for (String v : split) {
                            Integer c = tmp.get(v);
                            tmp.put(v, c == null ? 1 : ++c);
                        }
                    }

                    //sort by count
                    List<Map.Entry<String, Integer>> list = new ArrayList<>(tmp.entrySet());
                    Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                        @Override
                        public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                            // Sorts by descending count; Collections.sort is stable, so ties keep
                            // the HashMap's iteration order, which is unspecified.
                            return o2.getValue() - o1.getValue();
                        }
                    });

                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    for (Map.Entry<String, Integer> pair : list) {
                        if ((++count) > 20) {
                            break;
                        }
                        sb.append(pair.getKey()).append('=').append(pair.getValue()).append(';');
                    }
                    oc.info = sb.toString();
                    return oc;
                }
                return null;
            }

            static Overflow createReqOverflow(List<String> overflowed, String key) {
                // Reports a request overflow once per key; later blocks for the same key return
                // null and leave msg.obj empty.
                if (overflowed.contains(key)) {
                    return null;
                }

                overflowed.add(key);
                Overflow oc = new Overflow();
                oc.code = 1002;
                oc.info = key;
                return oc;
            }
        }
    }


    /*-----------------------------------------------------------------------------------------
    |                          static construct,inner classes
    -----------------------------------------------------------------------------------------*/
    private static class Holder {
        /**
         * Initialization-on-demand holder: the InvokeTracer, and with it its Handler bound to the
         * current thread's Looper, is created when Holder is first loaded, on whichever thread
         * triggers that.
         */
        static final InvokeTracer instance = new InvokeTracer();
    }
}

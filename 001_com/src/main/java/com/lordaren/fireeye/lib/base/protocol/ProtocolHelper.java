/*
 * Assembles the JCE packets the SDK sends and decodes the ones it receives. Request headers are
 * filled from the shared Global.comInfo data plus four fixed keys in a reserved map, and the
 * payload is a separate JceStruct that encodeJceStruct turns into bytes first.
 * encode2PerfRequestPkg wraps a batch of ReportData items as PerformanceUpload entries under
 * command 515. encodeUserInfoPackage turns UserInfoBean records into SummaryInfo entries and adds
 * device details. Each method can return null, on bad input or a caught failure, so callers must
 * check the result.
 */
package com.lordaren.fireeye.lib.base.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.lordaren.fireeye.lib.base.ConfigManager;
import com.lordaren.fireeye.lib.base.FireEyeLog;
import com.lordaren.fireeye.lib.base.Global;
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerfRequestPkg;
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerformanceUpload;
import com.lordaren.fireeye.lib.base.protocol.fireeye.PerformanceUploadPackage;
import com.lordaren.fireeye.lib.base.protocol.fireeye.RequestPkg;
import com.lordaren.fireeye.lib.base.protocol.fireeye.SummaryInfo;
import com.lordaren.fireeye.lib.base.protocol.fireeye.UserInfoPackage;
import com.lordaren.fireeye.lib.base.protocol.jce.JceInputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceOutputStream;
import com.lordaren.fireeye.lib.base.protocol.jce.JceStruct;
import com.lordaren.fireeye.lib.base.report.ReportData;
import com.lordaren.fireeye.lib.base.report.uv.UserInfoBean;
import com.lordaren.fireeye.lib.base.util.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProtocolHelper {

    private static final String TAG = "ProtocolHelper";

    /**
     * Builds a generic header for a caller-chosen command and an already-encoded payload. Any
     * Throwable while reading Global.comInfo or the network type is swallowed and returned as
     * null, so the result must be checked before sending.
     */
    public static RequestPkg encode2RequestPkg(Context context, int cmd, byte[] buffer) {
        try {
            RequestPkg requestPkg = new RequestPkg();
            requestPkg.platformId = Global.comInfo.getPlatformId();
            requestPkg.prodId = Global.comInfo.getAppId();
            requestPkg.bundleId = "";
            requestPkg.version = Global.comInfo.getAppVersion();
            requestPkg.channel = "";
            requestPkg.sdkVer = Global.comInfo.getSdkVersion();
            requestPkg.cmd = cmd;
            requestPkg.sBuffer = buffer == null ? "".getBytes() : buffer;
            requestPkg.model = Global.comInfo.getModel();
            requestPkg.osVer = Global.comInfo.getOsVersion();
            requestPkg.reserved = new HashMap<>();
            requestPkg.sessionId = "";
            requestPkg.strategylastUpdateTime = 0;
            requestPkg.deviceId = Global.comInfo.getDeviceId();
            requestPkg.apn = DeviceInfo.getNetWorkType(context);
            requestPkg.uploadTime = System.currentTimeMillis();
            requestPkg.qimei = "";
            requestPkg.androidId = Global.comInfo.getDeviceId() + "";
            requestPkg.networkType = requestPkg.apn;
            requestPkg.sdkId = Global.comInfo.getSdkId();

            // Appending an empty string turns each value into text, so a null from a getter is
            // stored as the word null rather than leaving the key out; encode2PerfRequestPkg
            // writes the same four keys.
            requestPkg.reserved.put("A26", Global.comInfo.getRomId() + "");
            requestPkg.reserved.put("A62", Global.comInfo.isVmDevice() + "");
            requestPkg.reserved.put("A63", Global.comInfo.getHasHookFrame() + "");
            requestPkg.reserved.put("D3", Global.comInfo.getAppName() + "");
            return requestPkg;
        } catch (Throwable tr) {
            return null;
        }
    }

    /**
     * Serialises any struct with UTF-8 as the string encoding, in the field order set by the
     * struct's own writeTo. Any failure is logged and returned as null, which the perf builder
     * below replaces with a zero-length array.
     */
    public static byte[] encodeJceStruct(JceStruct jceStruct) {
        try {
            JceOutputStream jceOutputStream = new JceOutputStream();
            jceOutputStream.setServerEncoding("utf-8");
            jceStruct.writeTo(jceOutputStream);
            return jceOutputStream.toByteArray();
        } catch (Throwable e) {
            FireEyeLog.e(TAG, "[encodeJceStruct] err=", e);
            return null;
        }
    }

    /**
     * Creates a fresh instance of the requested class through newInstance, so the class needs an
     * accessible no-argument constructor. A missing constructor, or bytes that don't match the
     * struct's readFrom, is logged and gives null.
     */
    public static <T extends JceStruct> T decode2JceStruct(byte[] buffer, Class<T> instance) {
        if (buffer == null || buffer.length <= 0) {
            return null;
        }

        try {
            T jceStruct = instance.newInstance();
            JceInputStream jceInputStream = new JceInputStream(buffer);
            jceInputStream.setServerEncoding("utf-8");
            jceStruct.readFrom(jceInputStream);
            return jceStruct;
        } catch (Throwable e) {
            FireEyeLog.e(TAG, "[decode2JceStruct] err", e);
            return null;
        }
    }

    /**
     * Builds one request for a batch of reports: each ReportData becomes a PerformanceUpload, the
     * list is encoded as one PerformanceUploadPackage, and those bytes become sBuffer. Unlike
     * encode2RequestPkg, it fills bundleId from the package name.
     */
    public static PerfRequestPkg encode2PerfRequestPkg(Context context, List<ReportData> list) {
        // Null or empty input gives null, but a list whose entries all convert to null still
        // yields a request with an empty package.
        if (context == null || list == null || list.size() == 0) {
            return null;
        }

        PerformanceUploadPackage perfPackage = new PerformanceUploadPackage();
        perfPackage.list = new ArrayList<>();
        for (ReportData rd : list) {
            PerformanceUpload pu = encode2PerformanceUpload(context, rd);
            if (pu != null) {
                perfPackage.list.add(pu);
            }
        }

        byte[] buffer = encodeJceStruct(perfPackage);
        PerfRequestPkg requestPkg = new PerfRequestPkg();
        requestPkg.platformId = Global.comInfo.getPlatformId();
        requestPkg.prodId = Global.comInfo.getAppId();
        requestPkg.bundleId = Global.comInfo.getPackageName();
        requestPkg.version = Global.comInfo.getAppVersion();
        requestPkg.sdkId = Global.comInfo.getSdkId();
        requestPkg.sdkVer = Global.comInfo.getSdkVersion();
        requestPkg.cmd = 515;
        requestPkg.sBuffer = buffer == null ? "".getBytes() : buffer;
        requestPkg.model = Global.comInfo.getModel();
        requestPkg.osVer = Global.comInfo.getOsVersion();
        requestPkg.deviceId = Global.comInfo.getDeviceId();
        requestPkg.uploadTime = System.currentTimeMillis();
        requestPkg.networkType = DeviceInfo.getNetWorkType(Global.app);

        requestPkg.reserved = new HashMap<>();
        requestPkg.reserved.put("A26", Global.comInfo.getRomId() + "");
        requestPkg.reserved.put("A62", Global.comInfo.isVmDevice() + "");
        requestPkg.reserved.put("A63", Global.comInfo.getHasHookFrame() + "");
        requestPkg.reserved.put("D3", Global.comInfo.getAppName() + "");
        return requestPkg;
    }

    /**
     * Null data gives null, which the batch loop above skips; otherwise
     * ReportData.fillPerformanceUpload copies the report into a new upload using the given
     * context.
     */
    public static PerformanceUpload encode2PerformanceUpload(Context context, ReportData data) {
        if (data == null) {
            return null;
        }

        PerformanceUpload upload = new PerformanceUpload();
        ReportData.fillPerformanceUpload(context, upload, data);
        return upload;
    }

    /**
     * Converts one launch record into a SummaryInfo, translating its type and flattening extra
     * data into valueMap as strings. Returns null for a null bean or an unmapped type, and
     * encodeUserInfoPackage then drops that record.
     */
    public static SummaryInfo encodeSummaryInfo(UserInfoBean userBean) {
        if (userBean == null) {
            return null;
        }

        SummaryInfo summaryInfo = new SummaryInfo();
        summaryInfo.startTime = userBean.getRecordTime();
        summaryInfo.sessionId = userBean.getLastSessionId();
        summaryInfo.proceName = userBean.getProcessName();
        summaryInfo.userId = userBean.getUserName();
        // True only when the bean holds exactly 1; 0, 2 or any other value counts as not cold.
        summaryInfo.coldStart = userBean.getColdStart() == 1;
        // map the bean's launch type onto the protocol's start type
        switch (userBean.getType()) {
            // Types 1 to 4 are reordered rather than copied, for example a bean type of 2 is sent
            // as 4 and a type of 3 as 2.
            case 1:
                summaryInfo.startType = 1;
                break;
            case 2:
                summaryInfo.startType = 4;
                break;
            case 3:
                summaryInfo.startType = 2;
                break;
            case 4:
                summaryInfo.startType = 3;
                break;
            // Types 10 through 19 pass through unchanged, so 15 is sent as 15; anything else, such
            // as 0, 5 or 20, drops the whole record by returning null.
            default:
                if (userBean.getType() >= 10 && userBean.getType() < 20) {
                    summaryInfo.startType = (byte) userBean.getType();
                } else {
                    return null;
                }
        }

        summaryInfo.valueMap = new HashMap<>();
        // Negative scene tags count as unset and are left out; 0 and above are stored as decimal
        // text.
        if (userBean.getUserSceneTag() >= 0) {
            summaryInfo.valueMap.put("C01", userBean.getUserSceneTag() + "");
        }

        if (userBean.getServerSceneTag() >= 0) {
            summaryInfo.valueMap.put("C02", userBean.getServerSceneTag() + "");
        }

        // A user key k is stored as C03_k and a server key k as C04_k, so the two sets never
        // overwrite each other or the fixed keys below.
        if (userBean.getUserKeyValue() != null && userBean.getUserKeyValue().size() > 0) {
            for (Map.Entry<String, String> element : userBean.getUserKeyValue().entrySet()) {
                summaryInfo.valueMap.put("C03_" + element.getKey(), element.getValue());
            }
        }

        if (userBean.getServerKeyValue() != null && userBean.getServerKeyValue().size() > 0) {
            for (Map.Entry<String, String> element : userBean.getServerKeyValue().entrySet()) {
                summaryInfo.valueMap.put("C04_" + element.getKey(), element.getValue());
            }
        }

        // Stores the negation of isFrontProcess, so a foreground process is sent as false.
        summaryInfo.valueMap.put("A36", (!userBean.isFrontProcess()) + "");
        summaryInfo.valueMap.put("F02", userBean.getResumeTime() + "");
        summaryInfo.valueMap.put("F03", userBean.getPauseTime() + "");
        summaryInfo.valueMap.put("F04", userBean.getLastSessionId() + "");
        summaryInfo.valueMap.put("F05", userBean.getLastSessionTime() + "");
        summaryInfo.valueMap.put("F06", userBean.getCurrentActivityName() + "");
        summaryInfo.valueMap.put("F10", userBean.getIntervalOfColdLaunch() + "");
        return summaryInfo;
    }

    /**
     * Wraps launch records into one package of the given type, adding device properties, an
     * optional safe-mode list, the local config source and the joined performance types.
     */
    public static UserInfoPackage encodeUserInfoPackage(List<UserInfoBean> lpBean, List<String> perfType, List<String> safeModeList, int type) {
        // Null or empty input gives null; records rejected by encodeSummaryInfo are only skipped,
        // so the package can still carry an empty list.
        if (lpBean == null || lpBean.size() == 0) {
            return null;
        }

        UserInfoPackage infoPackage = new UserInfoPackage();
        infoPackage.proceName = Global.comInfo.getProcessName();
        infoPackage.deviceId = Global.comInfo.getDeviceId();

        ArrayList<SummaryInfo> lpSummary = new ArrayList<>();
        for (UserInfoBean userBean : lpBean) {
            SummaryInfo summaryInfo = encodeSummaryInfo(userBean);
            if (summaryInfo != null) {
                lpSummary.add(summaryInfo);
            }
        }
        infoPackage.list = lpSummary;

        infoPackage.valueMap = new HashMap<>();
        infoPackage.valueMap.put("A7", Global.comInfo.getBrand() + "");
        infoPackage.valueMap.put("A6", Global.comInfo.getCpuName() + "");
        infoPackage.valueMap.put("A5", Global.comInfo.getCpuType() + "");
        infoPackage.valueMap.put("A2", Global.comInfo.getTotalRom() + "");
        infoPackage.valueMap.put("A1", Global.comInfo.getTotalRam() + "");
        infoPackage.valueMap.put("A24", Global.comInfo.getOsVersion() + "");
        infoPackage.valueMap.put("A17", Global.comInfo.getTotalSdcard() + "");
        infoPackage.valueMap.put("A15", Global.comInfo.getCountryName() + "");
        infoPackage.valueMap.put("A13", Global.comInfo.isRoot() + "");
        infoPackage.valueMap.put("F08", Global.comInfo.getManifestVersionName() + "");
        infoPackage.valueMap.put("F09", Global.comInfo.getManifestVersionCode() + "");

        if (safeModeList != null && safeModeList.size() > 0) {
            infoPackage.valueMap.put("inSafeModeList", safeModeList.toString());
        }

        // The URL and its update time are added together and only for a non-empty URL, so the
        // timestamp is never sent alone.
        String perfCfgUrl = ConfigManager.INSTANCE.getLocalCfgUrl();
        if (!TextUtils.isEmpty(perfCfgUrl)) {
            infoPackage.valueMap.put("perfCfgUrl", perfCfgUrl);
            infoPackage.valueMap.put("perfCfgTs", String.valueOf(ConfigManager.INSTANCE.getLocalCfgUpdateTime()));
        }

        // The separator goes only after items that are not last, so the list [a, b, c] becomes
        // a,b,c; perfType stays unset for a null or empty list.
        if (perfType != null && perfType.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int sizeOfType = perfType.size();
            for (int i = 0; i < sizeOfType; i++) {
                stringBuilder.append(perfType.get(i));
                if (i < sizeOfType - 1) {
                    stringBuilder.append(",");
                }
            }
            infoPackage.perfType = stringBuilder.toString();
        }

        // Only 1 and 2 are accepted and copied as is; any other value discards the package built
        // above and returns null.
        switch (type) {
            case 1:
                infoPackage.type = 1;
                break;
            case 2:
                infoPackage.type = 2;
                break;
            default:
                return null;
        }

        return infoPackage;
    }
}

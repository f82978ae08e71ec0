/*
 * Builds the form for an error report sent to a fixed endpoint with no query string. getParams
 * pairs device facts (a formatted device id, model, platform, OS release, network type, channel)
 * with the fields of the stored ErrorInfo, mapping value1 to progressid and value2 to error_type,
 * then appends patch, plugin, native library and ROM version data as the crash request does.
 * Unlike that request it has no OutOfMemoryError guard, so such an error leaves getParams without
 * returning a list.
 */
package com.zaltatro.android.support.dexfail.feedback;

import android.content.Context;

import com.zaltatro.crash.zip.CrashUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibUtils;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;
import net.jaltador.small.VersionParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ErrorFeedbackRequest implements FeedbackRequest {

    private final String url = "http://feedback.mobile.musicapp.example/api/v1/error/index";

    private ErrorInfo crashInfo;

    public ErrorFeedbackRequest(ErrorInfo crashInfo) {
        this.crashInfo = crashInfo;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The raw IMEI goes through CrashUtil.formatDeviceId before sending; getImei is called
        // with a one-element Context array.
        String imei = CrashUtil.formatDeviceId(DeviceInfoUtils.getImei(new Context[]{KGCommonApplication.getContext()}));
        params.add(new BasicNameValuePair("imei", imei));

        String version = String.valueOf(DeviceInfoUtils.getAppVersionCode(KGCommonApplication.getContext()));
        params.add(new BasicNameValuePair("version", version));

        String model = DeviceInfoUtils.getModel();
        params.add(new BasicNameValuePair("model", model));

        String plat = "" + DeviceInfoUtils.getPlatformName(KGCommonApplication.getContext());
        params.add(new BasicNameValuePair("plat", plat));

        String osver = DeviceInfoUtils.getOsRelease();
        params.add(new BasicNameValuePair("osver", osver));

        String netType = DeviceInfoUtils.getNetworkType(KGCommonApplication.getContext());
        params.add(new BasicNameValuePair("net_type", netType));

        String crashClass = crashInfo.getClassName();
        params.add(new BasicNameValuePair("crash_class", crashClass));

        // content is only the exception text followed by the log text, without the extra build
        // lines that CrashFeedbackRequest.buildContent adds.
        String content = crashInfo.getExceptionInfo() + crashInfo.getLogSendLog();
        params.add(new BasicNameValuePair("content", content));

        String channel = DeviceInfoUtils.getChannel(KGCommonApplication.getContext());
        params.add(new BasicNameValuePair("channel", channel));

        String progressId = crashInfo.getValue1();
        params.add(new BasicNameValuePair("progressid", progressId));

        String errorType = crashInfo.getValue2();
        params.add(new BasicNameValuePair("error_type", errorType));

        // Only the creation time key carries the index suffix, giving createtime1, while the other
        // crash fields use plain names.
        String createTimeKey = "createtime" + 1;
        String createTime = crashInfo.getTime();
        params.add(new BasicNameValuePair(createTimeKey, createTime));

        String patchId = PatchInfo.getPatchId();
        params.add(new BasicNameValuePair("patchid", patchId));

        VersionParams.addVersions(params);

        // Same encoding as the crash request: one name_version entry per library with a positive
        // version, each followed by a comma, e.g. foo_3,bar_5,.
        StringBuffer sbSoVer = new StringBuffer();
        for (NativeLibName libName : NativeLibName.values()) {
            int version2 = NativeLibUtils.getVersion(libName.getLibName());
            if (version2 > 0) {
                sbSoVer.append(libName.getLibName()).append("_").append(version2).append(",");
            }
        }
        String soVersion = sbSoVer.toString();
        params.add(new BasicNameValuePair("soversion", soVersion));
        String pluginVer = String.valueOf(Small.getSmallVersion());
        params.add(new BasicNameValuePair("pluginver",pluginVer));

        // Only the ROM lookup is guarded; its failure leaves out the rom entry and the list is
        // still returned.
        try {
            String rom = DisplayUtils.getRomName();
            params.add(new BasicNameValuePair("rom", rom));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}

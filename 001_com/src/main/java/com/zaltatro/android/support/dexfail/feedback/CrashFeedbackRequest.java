/*
 * Builds the form for a crash report: getUrl appends a fixed command query to a constant endpoint,
 * and getParams gathers device, app and build facts together with the fields of the ErrorInfo
 * given at construction. Crash fields carry the index 1 in their names (crashclass1, content1,
 * value1_1 and so on) next to a count of 1, so each request describes one crash. buildContent
 * folds several ErrorInfo fields and build details into the single text sent as content1.
 * HttpPoster.send consumes the request by reading getUrl and then getParams.
 */
package com.zaltatro.android.support.dexfail.feedback;

import android.text.TextUtils;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.android.support.multidex.PatchInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.ErrorInfo;
import com.zaltatro.common.relinker.NativeLibName;
import com.zaltatro.common.relinker.NativeLibUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import net.jaltador.small.Small;
import net.jaltador.small.VersionParams;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 崩溃反馈请求
 *
 */
public class CrashFeedbackRequest implements FeedbackRequest {

    private final String url 	= "http://mobileservice.musicapp.example/new/app/i/tool.php";
    
    /**
     * Holds the reference passed to the constructor and is read on every getParams call, so the
     * list reflects the object's state at the time of that call.
     */
    private ErrorInfo crashInfo;

    public CrashFeedbackRequest(ErrorInfo info)
    {
        this.crashInfo = info;
    }

    @Override
    public String getUrl() {
        return url + "?cmd=502";
    }

    @Override
    public List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // An OutOfMemoryError anywhere in this block is caught and the entries added so far are
        // still returned, so the report may be cut short rather than lost.
        try {
            params.add(new BasicNameValuePair("mid", DisplayUtils.getMid(KGCommonApplication.getContext())));
            params.add(new BasicNameValuePair("count", String.valueOf(1)));
            params.add(new BasicNameValuePair("version", String.valueOf(DeviceInfoUtils.getAppVersionCode(KGCommonApplication.getContext()))));
            params.add(new BasicNameValuePair("device", DeviceInfoUtils.getModel()));
            params.add(new BasicNameValuePair("plat", "" + DeviceInfoUtils.getPlatformName(KGCommonApplication.getContext())));
            params.add(new BasicNameValuePair("sdk", DeviceInfoUtils.getOsRelease()));
            params.add(new BasicNameValuePair("networktype", DeviceInfoUtils.getNetworkType(KGCommonApplication.getContext())));

            // The literal suffix 1 produces keys such as crashclass1 and content1, matching the
            // single report announced by count.
            params.add(new BasicNameValuePair("crashclass" + 1, crashInfo.getClassName()));
            params.add(new BasicNameValuePair("content" + 1, buildContent(crashInfo)));
            params.add(new BasicNameValuePair("feature" + 1, crashInfo.getFeature()));

            params.add(new BasicNameValuePair("value1_" + 1, crashInfo.getValue1()));
            params.add(new BasicNameValuePair("value2_" + 1, crashInfo.getValue2()));
            params.add(new BasicNameValuePair("value3_" + 1, crashInfo.getValue3()));

            params.add(new BasicNameValuePair("createtime" + 1, crashInfo.getTime()));

            params.add(new BasicNameValuePair("patchid", PatchInfo.getPatchId()));
            VersionParams.addVersions(params);

            // Lists each native library whose version is above zero as name_version followed by a
            // comma; library foo at version 3 and bar at 0 give foo_3, and no positive versions
            // give an empty string.
            StringBuffer sbSoVer = new StringBuffer();
            for (NativeLibName libName: NativeLibName.values()) {
                int version = NativeLibUtils.getVersion(libName.getLibName());
                if (version > 0) {
                    sbSoVer.append(libName.getLibName()).append("_").append(version).append(",");
                }
            }
            params.add(new BasicNameValuePair("soversion", sbSoVer.toString()));
            params.add(new BasicNameValuePair("pluginver", String.valueOf(Small.getSmallVersion())));
            // ndkname is sent only when the crash carries a non-empty value; otherwise the key is
            // left out.
            if(!TextUtils.isEmpty(crashInfo.getNdkName())) {
                params.add(new BasicNameValuePair("ndkname", crashInfo.getNdkName()));
            }

            // A failure while reading the ROM name drops only the rom entry; the rest of the list
            // is kept.
            try {
                String rom = DisplayUtils.getRomName();
                params.add(new BasicNameValuePair("rom", rom));
            } catch (Exception e) {
                e.printStackTrace();
            }



        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        return params;
    }


    /**
     * Joins value2, time, exception info and log text, then class name, feature, app version code,
     * git version and channel on separate lines; returns an empty string if building the text runs
     * out of memory.
     */
    public static String buildContent(ErrorInfo crashInfo) {
        try {
            String content = "value2:" + crashInfo.getValue2()
                    + "; time:" + crashInfo.getTime()
                    + crashInfo.getExceptionInfo()
                    + crashInfo.getLogSendLog()
                    + "; classname: " + crashInfo.getClassName() + "\n"
                    + "feature: " + crashInfo.getFeature() + "\n"
                    + "crashVersion: "
                    + String.valueOf(DeviceInfoUtils
                            .getAppVersionCode(KGCommonApplication
                                    .getContext()))
                    + "\n" + "gitVersion: "
                    + DeviceInfoUtils.getGitVersion()
                    + "\n" + "packageChannel: "
                    + DeviceInfoUtils
                            .getChannel(KGCommonApplication.getContext());

            return content;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return "";
        }
    }

}

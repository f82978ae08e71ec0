/*
 * Builds a form-encoded POST that describes one crash, combining the CrashBean with device,
 * channel, patch and version data. All values are gathered inside getPostRequestEntity, so they
 * reflect the moment the body is built, not the moment of construction. The parameters collect in
 * a Hashtable, then become name/value pairs and finally a UrlEncodedFormEntity.
 * getGetRequestParams always returns an empty string, and getUrl prefers the configured address
 * over a built-in default.
 */
package com.zaltatro.crash.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.GrayPackageUtil;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.crash.CrashBean;
import com.zaltatro.android.support.multidex.PatchInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import net.jaltador.small.Small;
import net.jaltador.small.VersionParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 *  Sends the crash statistics to the server.
 */
public class CrashStatisticsRequest implements NetworkRequest2 {
    CrashBean crashBean;

    Context context;

    public CrashStatisticsRequest(Context context, CrashBean crashBean) {
        this.crashBean = crashBean;
        this.context = context;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        DeviceInfo2 info = DeviceInfoUtils.buildDeviceInfo(context);
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        String ver = info.getVersion();
        String plat = info.getPlatform();
        String type = String.valueOf(crashBean.happenType);
        // posttime and model are URL-encoded here, and then the form entity encodes the whole body
        // again.
        String posttime = UrlEncodeUtils.urlEncode(crashBean.getPostTime());
        String system = info.getSystemVersion();
        String apiver = String.valueOf(info.getApiVersion());
        // m is the MD5 of mid, then ver, then a fixed salt, all concatenated. For example, mid
        // "123" with ver "9000" hashes "1239000" followed by the salt.
        String m = new Md5Helper().getMd5(mid+ver+"YOUR_SIGN_SALT");
        String model = UrlEncodeUtils.urlEncode(info.getModel());

        String chl = DeviceInfoUtils.getChannel(context);
        // Hashtable.put throws NullPointerException on a null value, so every value put here must
        // be non-null, including mid, ver, gitVersion, patch id and dfid.
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("mid", mid);
        params.put("ver", ver);
        params.put("plat", plat);
        params.put("type", type);
        params.put("posttime", posttime);
        params.put("system", system);
        params.put("apiver", apiver);
        params.put("m", m);
        params.put("model", model);
        // A null channel is replaced with "" so the put cannot throw.
        params.put("chl", TextUtils.isEmpty(chl) ? "" : chl);
        params.put("huidu", GrayPackageUtil.isViperGrayPackage() ? "1" : "0");
        params.put("isfirst", crashBean.isFirst ? "1" : "0");
        params.put("patchid", PatchInfo.getPatchId());
        params.put("kanUser", "" + crashBean.kanUser);
        params.put("kgliveUser", "" + crashBean.kgliveUser);
        params.put("gitversion", crashBean.gitVersion);
        params.put("cpu_abi", Build.CPU_ABI);
        String dfid = CommonSettingPrefs.getInstance().getDeviceFingerIdDate();
        params.put("dfid",dfid);

        params.put("manufacturer", android.os.Build.MANUFACTURER);
        // package type: 1 for armeabi-v7a, 2 for arm64-v8a, -1 otherwise
        String cpuType = DisplayUtils.getCpuAbi();
        // For example, an ABI of "x86" leaves -1 and "arm64-v8a" gives 2. cpu_abi above comes from
        // Build.CPU_ABI, not from getCpuAbi.
        int package_type = -1;
        if ("armeabi-v7a".equals(cpuType))
            package_type = 1;
        else if ("arm64-v8a".equals(cpuType))
            package_type = 2;
        params.put("package", String.valueOf(package_type));
        // putVersions receives the same map before pluginver is put, so pluginver replaces any
        // entry with that key.
        VersionParams.putVersions(params);
        params.put("pluginver", String.valueOf(Small.getSmallVersion()));
        Set<String> sets = params.keySet();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        // Pair order follows Hashtable iteration, which is unspecified, so field order in the body
        // is not fixed.
        for(String key : sets) {
            list.add(new BasicNameValuePair(key, params.get(key)));
        }
        try {
            // This constructor uses HttpClient's default charset, ISO-8859-1. If encoding fails,
            // the exception is swallowed and null is returned as the body.
            return new UrlEncodedFormEntity(list);
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    @Override
    public String getRequestType() {
        return "POST";
    }

    @Override
    public String getRequestModuleName() {
        return "Statistics";
    }

    @Override
    public String getUrl() {
        if(!TextUtils.isEmpty(CrashServerConfig.crashStatisticsUrl))
            return CrashServerConfig.crashStatisticsUrl;
        return "http://mobilelog.example/crash.php";
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public String getGetRequestParams() {
        // Every field travels in the POST body, so nothing goes into the query string.
        return "";
    }
}

/*
 * Binds the generic ACK networking layer to this application by answering each AckVariables hook
 * with the app's context, configuration store, broadcast utilities, task executor and
 * background-service helpers. Most methods are one-line forwards. The substantial logic is in
 * building signed ACK request parameters, collecting retry URLs for protocol requests, and
 * handleNetQuality, which turns a finished RetryTask and its optional exception into a
 * NetQualityData record sent through CommonServiceUtil2. handleNetQuality reads the app id and
 * version code once and keeps them in fields for later calls. Several hooks have empty bodies or
 * return null or an empty string.
 */
package com.zaltatro.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.apm.NetQualityEntity;
import com.zaltatro.common.apm.netquality.NetQualityData;
import com.zaltatro.common.apm.netquality.NetQualityMode;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.netgate.NetgateManager;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.retry.ChainRetryTask;
import com.zaltatro.common.network.retry.ProxyRetryTask;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryTask;
import com.zaltatro.common.network.retrystatics.NetKeyedRetryStat;
import com.zaltatro.common.network.retrystatics.NetRetryStat;
import com.zaltatro.common.network.retrystatics.NetStatInfo;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.request.ErrorClassifier;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.report.ReportSendPolicy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;

public class KGACKVariables extends AckVariables {

    /**
     * Set once handleNetQuality has filled appId and versionCode; after that, the config and
     * version lookups are skipped on every later sample.
     */
    boolean isInitConstantData = false;
    int versionCode = 0;
    int appId = 0;

    public KGACKVariables() {
    }

    @Override
    public Context getContext() {
        return KGCommonApplication.getContext();
    }

    @Override
    public boolean isBgProcess() {
        return KGCommonApplication.isSupportProcess();
    }

    @Override
    public void setServerTime(long time) {
        DisplayUtils.saveServerTime(time);
    }

    @Override
    public long getStartTime() {
        return KGCommonApplication.mStartTime;
    }

    @Override
    public void sendException(boolean proxyError, boolean isNet, String msg) {
        StatisticsEvent statDataObj = new StatisticsEvent(111);
        // The event id is one of three values: proxyError with isNet gives 1201113, proxyError
        // alone gives 1201112, and no proxyError gives 1201111 whatever isNet is.
        statDataObj.setEventId(proxyError ? isNet ? 1201113 : 1201112
                : 1201111);
        statDataObj.setContent(msg);
        StatisticsDispatcher.dispatch(new ReportSendPolicy(KGCommonApplication
                .getContext(), statDataObj));
    }

    @Override
    public boolean isAvalidNetSetting(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    @Override
    public String getRetryTime() {
        return ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenGatewayRetrytimev2);
    }

    @Override
    public void registerSysReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastUtils.registerReceiver2(receiver, filter);
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        BroadcastUtils.registerLocal(receiver, filter);
    }

    @Override
    public String getBackupAddress() {
        return ConfigManager2.getInstance().getString(
                ListenConfigKeys.listenGatewayAckdomainbackup);
    }

    @Override
    public String getAckUrl() {
        return ConfigManager2.getInstance().getString(ListenConfigKeys.listenGatewayUrlAckv2);
    }

    @Override
    public int getDefalutRawResource() {
        return ResourceIds.raw.ack_default;
    }

    @Override
    public void execute(Runnable r) {
        TaskExecutor.getInstance().execute(r);
    }

    @Override
    public void setLocalServers(String filePath) {
        DownloadFacade.removePathRecord(filePath);
    }

    @Override
    public BaseRequestClient getHttpClient() {
        return RequestExecutor2.create();
    }

    /**
     * Signs the request: the key is the lowercase MD5 of appid, appkey, client version and client
     * time joined as text. The app key only feeds the signature and is never put into the returned
     * table.
     */
    @Override
    public Hashtable<String, String> getAckRequestParams() {
        String app_id = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
        String app_key = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
        int client_ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        // Seconds rather than milliseconds, and the same value feeds both the signature and the
        // clienttime entry, so the two always agree.
        long client_time = System.currentTimeMillis() / 1000L;
        Md5Helper md5Util = new Md5Helper();

        // Example: appid 1, appkey k, version 201 and time 5 hash the string 1k2015.
        String key = md5Util.getMd5(app_id + app_key + client_ver + client_time).toLowerCase();
        // Hashtable rejects null values, so each put requires its source to return a non-null
        // string.
        Hashtable<String, String> ht = new Hashtable<String, String>();
        ht.put("appid", app_id);
        ht.put("clientver", client_ver + "");
        ht.put("uid", CommonSettingPrefs.getInstance().getUserId() + "");
        ht.put("mid", DisplayUtils.getMid(KGCommonApplication.getContext()));
        ht.put("uuid", CommonSettingPrefs.getInstance().getUuid());
        ht.put("clienttime", client_time + "");
        ht.put("key", key);
        return ht;
    }

    @Override
    public boolean isEnableProtocolRetry() {
        return KGHttpVariables.isProtocolRetryEnabled();
    }

    @Override
    public boolean canUseUnicomProxy() {
        return UnicomProxyHelper.isSyncLocked();
    }

    @Override
    public boolean isProbePickUp() {
        return NetQualityMode.BUSINESS.isEnabled();
    }


    /**
     * Builds one network-quality sample per task and reports it. The sample holds status 1 on
     * success, or status 0 plus an error code when e is given, along with the host, an elapsed
     * time and the error text. A null task is ignored, and only tasks whose retryTag is empty are
     * recorded.
     */
    @Override
    public void handleNetQuality(RetryTask task, Exception e) {
        if (task != null) {
            if (TextUtils.isEmpty(task.retryTag)) {
                NetStatInfo statInfo = task.statInfo;
                int status = 1;
                String url = task.url;
                int errorCode = 0;
                String urlCipher = "";
                String host = "";
                String reason = "";
                String errorDetail = "";
                boolean https = false;
                HashMap<String, String> resHeaders = statInfo.getResponseHeaders();
                HashMap<String, String> reqHeaders = statInfo.getRequestHeaders();
                try {
                    // The host is resolved in layers: first the proxy or chain target host, then
                    // the request's Host header whenever request headers exist (even if that
                    // header is absent), and finally the URL's own host if still empty.
                    if (task instanceof ProxyRetryTask) {
                        ProxyRetryTask prt = (ProxyRetryTask) task;
                        host = prt.host;
                    } else if (task instanceof ChainRetryTask) {
                        ChainRetryTask ch = (ChainRetryTask) task;
                        host = ch.target.host;
                    }
                    if (reqHeaders != null) {
                        host = reqHeaders.get("Host");
                    }
                    // A malformed URL jumps to the catch below, leaving host at whatever was found
                    // so far and https false.
                    URI uri = new URI(url);
                    if (TextUtils.isEmpty(host)) {
                        host = uri.getHost();
                    }
                    https = "https".equalsIgnoreCase(uri.getScheme());
                } catch (URISyntaxException e1) {
                    e1.printStackTrace();
                }

                // The reason starts from the stat info and may be replaced below for https connect
                // timeouts or for proxy error code 3.
                reason = statInfo.getReason();
                if (e != null) {
                    status = 0;
                    String sExceptionMsg = e.getMessage();
                    // The message is cut to its first 110 characters before being joined, after a
                    // colon, to ErrorClassifier's label.
                    if (sExceptionMsg != null && sExceptionMsg.length() > 110) {
                        sExceptionMsg = sExceptionMsg.substring(0, 110);
                    }

                    errorDetail = ErrorClassifier.classify(e) + ":" + sExceptionMsg;
                    errorDetail = NetworkUtils.stripNewlines(errorDetail);
                    // code for failures not matched below
                    errorCode = 7;
                    // Order matters: ConnectException is a subclass of SocketException, and all
                    // these types are IOExceptions, so the specific checks must come first.
                    // UnknownHostException maps to 1, ConnectTimeoutException to 2,
                    // ConnectException to 3, other SocketExceptions to 4, SocketTimeoutException
                    // to 5, and everything else keeps 7.
                    if (e instanceof UnknownHostException) {
                        errorCode = 1;
                    } else if (e instanceof SocketTimeoutException) {
                        errorCode = 5;
                    } else if (e instanceof ConnectTimeoutException) {
                        errorCode = 2;
                        if (https) {
                            String msg = e.getMessage();
                            try {
                                String[] strArr = null;
                                if (!TextUtils.isEmpty(msg)) {
                                    strArr = msg.split(" ");
                                }
                                for (int i = 0; strArr != null && i < strArr.length; i++) {
                                    if (InetAddressUtils.isIPv4Address(strArr[i])) {
                                        reason = strArr[i];
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if (e instanceof ConnectException) {
                        errorCode = 3;
                    } else if (e instanceof SocketException) {
                        errorCode = 4;
                    } else if (e instanceof IOException) {
                        // Among the remaining IOExceptions, only ProxyException gets extra
                        // handling: code 3 rewrites the reason and code 4 goes to the crash
                        // reporter, while the error code stays 7 in both cases.
                        if (e instanceof ProxyException) {
                            ProxyException pe = (ProxyException) e;
                            if (pe.getErrorCode() == 3) {
                                int maxLen = Math.min(50, url.replace("http://", "").length());
                                urlCipher = url.replace("http://", "");

                                reason = new StringBuilder(statInfo.getReason()).append("#").append(urlCipher, 0, maxLen).append("#").append
                                        (pe.getData() == null ? "" : new String(pe.getData())).toString();
                            } else if (pe.getErrorCode() == 4) {
                                CrashHandler.reportCaughtOnPool(e);
                            }
                        }
                    }
                }

                NetQualityMode mode = NetQualityMode.BUSINESS;
                String curProcess = CommonServiceUtil2.getProcessName();
                // Looked up once and kept in fields; an empty app id in the config yields 0.
                if (!isInitConstantData) {
                    String app_id = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid);
                    versionCode = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                    appId = !TextUtils.isEmpty(app_id) ? Integer.valueOf(app_id) : 0;
                    isInitConstantData = true;
                }
                // bc_ms subtracts the KG-BC-MS header value from the task's cost time, so costTime
                // 300 and a header of 120 give 180. A missing, non-numeric or unparsable header,
                // or a difference of exactly 0, falls back to the full costTime below.
                long bc_ms = 0;
                if (resHeaders != null && !resHeaders.isEmpty()) {
                    String bc_ms_str = resHeaders.get("KG-BC-MS");
                    if (!TextUtils.isEmpty(bc_ms_str) && TextUtils.isDigitsOnly(bc_ms_str)) {
                        try {
                            bc_ms = task.costTime - Long.parseLong(bc_ms_str);
                        } catch (Exception e1) {

                        }
                    }
                }
                // Successful tasks have no error text, so they get the tag alone; failures get the
                // tag, a dash, then the detail.
                if (TextUtils.isEmpty(errorDetail)) {
                    errorDetail = task.retryTag;
                } else {
                    errorDetail = task.retryTag + "-" + errorDetail;
                }
                // Arguments in order: host, status, elapsed time, a fixed 0, reason, request time
                // divided by 1000, error code, detail, process name, and the cached app id and
                // version.
                NetQualityData data = NetQualityData.create(host,
                        status,
                        bc_ms == 0 ? task.costTime : bc_ms,
                        0,
                        reason,
                        task.requestTime / 1000L,
                        errorCode,
                        errorDetail,
                        curProcess,
                        appId,
                        versionCode);
                // create may return null, in which case no sample is reported.
                if (data != null) {
                    CommonServiceUtil2.reportNetQuality(new NetQualityEntity(mode, data));
                }
            }
        }
    }

    @Override
    public void networkHasReady() {
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.network_has_ready"));
    }

    /**
     * Only a ProtocolRequest carries a config key; any other request, or a key with no configured
     * array, yields an empty list. Configured URLs keep their order, with empty entries and
     * repeats dropped, so [a, "", a, b] becomes [a, b].
     */
    @Override
    public List<String> getRequestRetryUrls(NetworkRequest2 request) {

        List<String> urls = new ArrayList<>();
        if (request instanceof ProtocolRequest) {

            ConfigKey key = ((ProtocolRequest) request).getConfigKey();

            String[] us = ConfigManager2.getInstance().getStringArray(key);

            if (us != null)

                for (String url : us) {

                    if (!TextUtils.isEmpty(url)) {

                        if (!urls.contains(url)) {
                            urls.add(url);
                        }
                    }

                }
        }
        return urls;
    }

    /**
     * Each call builds a fresh NetKeyedRetryStat bound to the application context.
     */
    @Override
    public NetRetryStat getRetryStaticsLOG() {
        return new NetKeyedRetryStat(KGCommonApplication.getContext());
    }

    @Override
    public void markRequest(String url, String age, int duationSecond, int totalCount) {
        BackgroundServiceUtil.retryRequest(url, age, duationSecond, totalCount);
    }

    @Override
    public List<NetgateEntity> getNetgate(String host) {
        return BackgroundServiceUtil.getNetgateEntities(host);
    }

    @Override
    public boolean setNetgateAvailable(String host, boolean isRemove) {
        return BackgroundServiceUtil.checkNetgateHost(host, isRemove);
    }

    @Override
    public void setLastNetworkActiveMillies(long lastNetworkActive) {
        BackgroundServiceUtil.setBlockedHostsTrack(lastNetworkActive);
    }

    @Override
    public List<String> getAckDnsAddress(String host) {
        return BackgroundServiceUtil.getNetgateHosts(host);
    }

    @Override
    public HostKeyProtocolEntity getAckProtocolEntity(String host) {
        HostKeyProtocolEntity newProtocolEntity = NetgateManager.getInstance().getProtocolEntity(host);
        return newProtocolEntity;
    }

    @Override
    public boolean setAckDnsAddressAvailable(String host, String domain, boolean isNeedRemove) {
        return BackgroundServiceUtil.checkNetgateRoute(host, domain, isNeedRemove);
    }

    @Override
    public RetryConfigInfo getRetryConfigInfo(@NonNull String path) {
        return BackgroundServiceUtil.getRetryConfig(path);
    }

    /**
     * No host list is supplied here, so callers get null.
     */
    @Override
    public List<AckHostConfigEntity.UrlHostEntity> getAckHostList(String host) {
        return null;
    }

    @Override
    public String getBgServiceConnectAction() {
        return "com.zaltatro.viper.action.background_service_connected";
    }

    @Override
    public HostKeyProtocolEntity getExtraAckProtocolEntity(String url) {
        return null;
    }

    /**
     * Proxy errors are not reported by this implementation.
     */
    @Override
    public void reportKingProxyError(int recv_bytes, String ageId, Exception e, long elapse) {

    }

    @Override
    public String getKingProxyCheckUrl(String ageId) {
        return "";
    }

    @Override
    public void onMultiNetworkCardSwitchToSuccess(String ageId) {

    }
}

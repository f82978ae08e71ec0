package com.zaltatro.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zaltatro.common.network.netgate.AckHostConfigEntity;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.NetgateEntity;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.retry.RetryConfigInfo;
import com.zaltatro.common.network.retry.RetryTask;
import com.zaltatro.common.network.retrystatics.NetRetryStat;

import java.util.Hashtable;
import java.util.List;

/**
 * The hooks through which the ack (gateway address) and retry layer reaches the app: its context,
 * config, broadcasts, statistics and the background service's netgate lists. KGACKVariables is
 * the app's implementation.
 */
public abstract class AckVariables {

    public abstract Context getContext();

    public abstract boolean isBgProcess();

    public abstract void setServerTime(long time);

    public abstract long getStartTime();

    public abstract void sendException(boolean proxyError, boolean isNet, String msg);

    public abstract boolean isAvalidNetSetting(Context context);

    public abstract String getRetryTime();

    public abstract void registerSysReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    public abstract String getBackupAddress();

    public abstract String getAckUrl();

    public abstract int getDefalutRawResource();

    public abstract void execute(Runnable r);

    public abstract void setLocalServers(String filePath);

    public abstract BaseRequestClient getHttpClient();

    public abstract Hashtable<String, String> getAckRequestParams();

    public abstract boolean isEnableProtocolRetry();

    public abstract boolean canUseUnicomProxy();

    public abstract boolean isProbePickUp();

    public abstract void handleNetQuality(RetryTask task, Exception e);

    public abstract void networkHasReady();

    public abstract List<String> getRequestRetryUrls(NetworkRequest2 request);

    public abstract NetRetryStat getRetryStaticsLOG();

    public abstract void markRequest(String url, String age, int duationSecond, int totalCount);

    public abstract List<NetgateEntity> getNetgate(String host);

    public abstract boolean setNetgateAvailable(String host, boolean isRemove);

    public abstract void setLastNetworkActiveMillies(long lastNetworkActive);

    public abstract List<String> getAckDnsAddress(String host);

    public abstract HostKeyProtocolEntity getAckProtocolEntity(String host);

    public abstract boolean setAckDnsAddressAvailable(String host, String domain, boolean isNeedRemove);

    public abstract RetryConfigInfo getRetryConfigInfo(String path);

    public abstract List<AckHostConfigEntity.UrlHostEntity> getAckHostList(String host);

    public abstract String getBgServiceConnectAction();

    public abstract HostKeyProtocolEntity getExtraAckProtocolEntity(String url);

    public abstract void reportKingProxyError(int recv_bytes, String ageId, Exception e, long elapse);

    public abstract String getKingProxyCheckUrl(String ageId);

    public abstract void onMultiNetworkCardSwitchToSuccess(String ageId);
}

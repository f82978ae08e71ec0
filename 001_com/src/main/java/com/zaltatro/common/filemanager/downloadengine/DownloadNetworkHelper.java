/*
 * Static helpers that push device, network and config state into a DownloadEngine, plus a storage
 * probe and a header formatter. applyProxyConfig sets the proxy flag and then runs
 * applyUnicomProxy, which sets the download directory and then installs or clears the carrier
 * proxy. applyNetworkProxy classifies the current network, picks a default proxy and passes the
 * local addresses; applyP2pParam hands over the P2PParam that buildP2pParam reads from
 * ConfigManager2. Each engine-taking method accepts null and then skips the engine calls, though
 * applyUnicomProxy still queries the proxy helper.
 */
package com.zaltatro.common.filemanager.downloadengine;

import android.content.Context;
import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.business.unicom.UnicomProxyHelper;
import com.zaltatro.common.business.unicom.UnicomProxyInfo;
import com.zaltatro.common.business.unicom.config.PeriodUtils;
import com.zaltatro.common.business.unicom.config.UnicomConfigHelper;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.filemanager.downloadengine.entity.ProxyAddress;
import com.zaltatro.common.filemanager.downloadengine.entity.StorageInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;

import java.io.File;
import java.util.List;

import org.apache.http.Header;

public class DownloadNetworkHelper {
    /**
     * Returns total and free bytes of external storage as block size times block count, e.g.
     * 4096-byte blocks with 1000 free give 4,096,000 free bytes. Returns null when storage is not
     * mounted or when any call throws, which the empty catch swallows.
     */
    public static StorageInfo getStorageInfo() {
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File path = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(path.getPath());
                // Block values are held as long before multiplying, so large volumes do not
                // overflow int.
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                long availCount = sf.getAvailableBlocks();
                return new StorageInfo(path.getAbsolutePath(), blockSize * blockCount, blockSize * availCount);
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static void applyProxyConfig(DownloadEngine engine) {
        if (engine != null) {
            engine.setProxyEnabled(UnicomConfigHelper.isProxyEnabled());
        }
        // Runs even for a null engine, so the proxy helper is still consulted.
        applyUnicomProxy(engine);
    }

    /**
     * Reads one config int, replaced by a second key's value while PeriodUtils.isPeriodValid()
     * holds; no range check is applied.
     */
    public static int getConnectTimeout() {
        int timeout = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenP2pparamMobilep2pswitch);

        if (PeriodUtils.isPeriodValid()) {
            timeout = ConfigManager2.getInstance().getInt(ListenConfigKeys.listenP2pparamTelecomp2pswitch);
        }

        return timeout;
    }

    public static void applyNetworkProxy(DownloadEngine engine) {
        if (engine != null) {
            Context context = KGCommonApplication.getContext();
            int netRank = NetworkUtils.getNetworkRank(context);
            int netType = 0;
            String netExtra = "";
            ProxyAddress proxy = null;
            // Ranks 1, 3 and 4 become netType 2 with an extra string such as "net:3g," followed by
            // the extra info for rank 3. Rank 2 becomes netType 1 with no proxy lookup, and any
            // other rank stays 0 with an empty extra.
            switch (netRank) {
                case 1:
                case 3:
                case 4:
                    // mobile network: may need a carrier proxy
                    netType = 2;
                    String extra = NetworkUtils.getNetworkExtraInfo(context);
                    proxy = resolveCarrierProxy(extra);
                    netExtra = "net:" + networkTypeName(netRank) + "," + extra;
                    break;
                case 2:
                    netType = 1;
                    break;
                default:
                    break;
            }
            // Non-empty local addresses are joined with a trailing comma, e.g. two addresses a and
            // b give "a,b,"; a null or empty list gives "".
            StringBuilder ips = new StringBuilder();
            List<String> ipAddresses = NetworkUtils.getLocalIpAddresses();
            if (ipAddresses != null) {
                for (String ip : ipAddresses) {
                    if (!TextUtils.isEmpty(ip)) {
                        ips.append(ip + ",");
                    }
                }
            }
            engine.setNetworkInfo(netType, netExtra, ips.toString());
            // A resolved, non-empty proxy wins; otherwise, as always on rank 2, the system default
            // host and port are passed on unchecked.
            if (proxy != null && !proxy.isEmpty()) {
                engine.setDefaultProxy(proxy.getHost(), proxy.getPort());
            } else {
                engine.setDefaultProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
            }
        }
    }

    /**
     * Names ranks 1, 3 and 4 as "4g", "3g" and "2g"; any other rank gives an empty string.
     */
    private static String networkTypeName(int rank) {
        switch (rank) {
            case 1:
                return "4g";
            case 3:
                return "3g";
            case 4:
                return "2g";
        }
        return "";
    }

    // WAP gateways of the carrier APNs, else the system proxy
    private static ProxyAddress resolveCarrierProxy(String carrier) {
        // APN names are matched ignoring case; a null name matches none and falls through to the
        // system proxy.
        if ("ctwap".equalsIgnoreCase(carrier)) {
            return new ProxyAddress("10.0.0.200", 80);
        }
        if ("cmwap".equalsIgnoreCase(carrier)) {
            return new ProxyAddress("10.0.0.172", 80);
        }
        if ("3gwap".equalsIgnoreCase(carrier) || "uniwap".equalsIgnoreCase(carrier)) {
            return new ProxyAddress("10.0.0.172", 80);
        }
        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        // The system proxy is returned only with a non-empty host and a positive port; otherwise
        // null, and the caller falls back to those same default values.
        if (!TextUtils.isEmpty(host) && port > 0) {
            return new ProxyAddress(host, port);
        }
        return null;
    }

    public static void applyP2pParam(DownloadEngine engine) {
        if (engine != null) {
            engine.setP2pParam(buildP2pParam());
        }
    }

    /**
     * Builds a fresh, enabled P2PParam from config on each call. The four speed settings are
     * scaled by 1024 only when positive, so a configured 40 becomes 40960 while the -1 defaults
     * pass through unchanged. The remaining settings are copied as read and mostly default to -1;
     * the auth policy and channel values default to 1.
     */
    public static P2PParam buildP2pParam() {
        P2PParam param = new P2PParam();

        int notUseSkipBufferTest = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenP2pparamPkgDownloadMinspeed, -1);
        if (notUseSkipBufferTest > 0) {
            notUseSkipBufferTest *= 1024;
        }
        param.setPkgDownloadMinspeed(notUseSkipBufferTest);
        int downloadtry = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenP2pparamMinspeed, -1);
        if (downloadtry > 0) {
            downloadtry *= 1024;
        }
        param.setMinspeed(downloadtry);
        int dissmallfile = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenP2pparamDownloadMinspeed, 40);
        if (dissmallfile > 0) {
            dissmallfile *= 1024;
        }
        param.setDownloadMinspeed(dissmallfile);

        int msgMinP2pDownSpeed = ConfigManager2.getInstance().getInt(
                ListenConfigKeys.listenP2pparamMvMinspeed, -1);
        if (msgMinP2pDownSpeed > 0) {
            msgMinP2pDownSpeed *= 1024;
        }
        param.setMvMinspeed(msgMinP2pDownSpeed);

        ConfigManager2 configManager = ConfigManager2.getInstance();
        param.setPlayCdnAccelerate(configManager.getInt(ListenConfigKeys.listenP2pparamPlayCdnAccelerate, -1));
        param.setPlayMvCdnAccelerate(configManager.getInt(ListenConfigKeys.listenP2pparamPlayMvCdnAccelerate, -1));
        param.setP2pSeaFilePlayFirstTime(configManager.getInt(ListenConfigKeys.listenTimeoutparamP2pSeaFilePlayFirstTime, -1));
        param.setP2pSeaFile(configManager.getInt(ListenConfigKeys.listenTimeoutparamP2pSeaFile, -1));
        param.setSongPlayRateCoefficient(configManager.getInt(ListenConfigKeys.listenP2pparamSongPlayRateCoefficient, -1));
        param.setSongDownRateCoefficient(configManager.getInt(ListenConfigKeys.listenP2pparamSongDownRateCoefficient, -1));
        param.setMvPlayRateCoefficient(configManager.getInt(ListenConfigKeys.listenP2pparamMvPlayRateCoefficient, -1));
        param.setMvDownRateCoefficient(configManager.getInt(ListenConfigKeys.listenP2pparamMvDownRateCoefficient, -1));
        // Read without a default, unlike the int settings around it.
        param.setTelpackageWithOldHeader(configManager.getBoolean(ListenConfigKeys.listenSwitchparamTelpackageWithOldHeader));
        param.setPaySongsAuthPolicy(configManager.getInt(ListenConfigKeys.listenP2pparamPaySongsAuthPolicy, 1));
        param.setMaxChannel(configManager.getInt(ListenConfigKeys.listenP2pparamMaxChannel, 1));
        param.setP2pUploadWaitRttScale(configManager.getInt(ListenConfigKeys.listenP2pparamP2pUploadWaitRttScale, -1));
        param.setSongExtraSrc(configManager.getInt(ListenConfigKeys.listenP2pparamSongExtraSrc, -1));

        param.setEnabled(true);

        DebugLog.log("param", param.getMinMVDownloadSpeed() + ", " +
                param.getPlayMVCDNAccelerate() + ", " +
                param.getPlaySongScale() + ", " +
                param.getDownSongScale() + ", " +
                param.getPlayMVScale() + ", " +
                param.getDownMVScale() + ", " +
                "extrasrc:" + param.getSongExtraSrc());
        return param;
    }

    public static void applyUnicomProxy(DownloadEngine engine) {
        // The download directory is set first, whatever then happens to the proxy.
        setDownloadDir(engine, DisplayUtils.getDownloadDir(KGCommonApplication.getContext()));
        // The carrier proxy is installed only when the helper is sync-locked and the reset result
        // reports ready. Every other path clears it with an empty token and host, port 0 and a
        // null type.
        if (UnicomProxyHelper.isSyncLocked()) {
            UnicomProxyInfo proxyInfo = UnicomProxyHelper.resetUnicomProxy(DisplayUtils.getDeviceId(), "");
            if (proxyInfo.isProxyReady()) {
                String host = proxyInfo.getProxyAddress().getHostName();
                int port = proxyInfo.getProxyAddress().getPort();
                String token = proxyInfo.getNumberToken();
                if (engine != null) {
                    // The type string comes from networkTypeName, so any type other than 1, 3 or 4
                    // is sent as an empty string.
                    engine.setUnicomProxy(token, host, port, networkTypeName(proxyInfo.getMoonType()));
                }
                if (DebugLog.enabled) {
                    DebugLog.log("unicom", "enable unicom proxy");
                }
                return;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("unicom", "disable unicom proxy");
        }
        if (engine != null) {
            engine.setUnicomProxy("", "", 0, null);
        }
    }

    public static void setDownloadDir(DownloadEngine engine, String directory) {
        if (engine != null) {
            engine.setDownloadDir(directory);
        }
    }

    /**
     * Formats each header as "Name: value" followed by CR LF, e.g. one Range header with value
     * bytes=0- gives "Range: bytes=0-" plus CR LF. Null or empty input gives "".
     */
    public static String headersToString(Header[] headers) {
        StringBuilder sb = new StringBuilder();
        if (headers != null) {
            for (int i = 0; i < headers.length; i++) {
                sb.append(headers[i].getName());
                sb.append(": ");
                sb.append(headers[i].getValue());
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

}

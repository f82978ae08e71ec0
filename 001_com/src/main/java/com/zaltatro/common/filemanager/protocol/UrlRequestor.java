/*
 * Resolves a song hash to a playable address by sending one of several tracker requests and
 * turning the reply, or a failure, into a CommNetSongUrlInfo. requestUrl is the entry point:
 * getUrlInternal picks the CDN, charge, cloud or free path from the constructor flags and
 * trackerParams. It stores that choice in the shared trackerType field, which checkNeedHash and
 * the interceptor dispatch read before requestUrl resets it. Each path fills a Hashtable of query
 * parameters, runs it through RequestExecutor2 with its own parser, and falls back to an info
 * object holding the error code and request URL when nothing is parsed.
 */
package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.MusicCloudInfo;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.protocol.interceptor.InterceptorRegistry;
import com.zaltatro.common.filemanager.protocol.interceptor.TrackerHashInterceptor;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.ErrorReporter;
import com.zaltatro.common.network.ProxyException;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.ipc.iservice.musiccloud.entity.MusicCloudQueryParamsEntity;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * 请求歌曲地址
 */
public class UrlRequestor {
    /**
     * Sent as the bucket parameter and placed first in the string hashed into the cloud tracker
     * key.
     */
    private final String bucketName = "musicclound";
    private String hash;
    private String fileName;
    private int quality;
    private boolean useCdnBackup;
    /**
     * Set by getUrlInternal during each requestUrl call and read by checkNeedHash. It is NONE
     * outside requestUrl, so direct calls to the public request methods skip the hash check.
     */
    private int trackerType;
    private boolean vipFlag;
    /**
     * The two short constructors set UrlRequestParams.DEFAULT. The request methods test it for
     * null before reading action, extra, url, offset and size.
     */
    private UrlRequestParams trackerParams;
    private boolean skipCharge;
    private boolean ktvFlag;
    private boolean cloudFlag;
    // 云音频扩展名
    private String fileExt;
    // 裁剪length长度
    private boolean trimToSize;

    /**
     * Leaves skipCharge, ktvFlag, cloudFlag and trimToSize false and fileName and fileExt null.
     */
    public UrlRequestor(String hash, int quality, boolean useCdnBackup, boolean vipFlag) {
        this.hash = hash;
        this.quality = quality;
        this.useCdnBackup = useCdnBackup;
        this.vipFlag = vipFlag;
        this.trackerParams = UrlRequestParams.DEFAULT;
    }

    public UrlRequestor(String hash, int quality, boolean useCdnBackup, boolean vipFlag, boolean trimToSize) {
        this.hash = hash;
        this.quality = quality;
        this.useCdnBackup = useCdnBackup;
        this.vipFlag = vipFlag;
        this.trackerParams = UrlRequestParams.DEFAULT;
        this.trimToSize = trimToSize;
    }

    public UrlRequestor(String hash, String fileName, int quality, boolean useCdnBackup,
                        boolean vipFlag, UrlRequestParams trackerParams,
                        boolean skipCharge, boolean ktvFlag, boolean cloudFlag, String fileExt, boolean trimToSize) {
        this.hash = hash;
        this.fileName = fileName;
        this.quality = quality;
        this.useCdnBackup = useCdnBackup;
        this.vipFlag = vipFlag;
        this.trackerParams = trackerParams;
        this.skipCharge = skipCharge;
        this.ktvFlag = ktvFlag;
        this.cloudFlag = cloudFlag;
        this.fileExt = fileExt;
        this.trimToSize = trimToSize;
    }


    /**
     * trackerType is cleared first so the debug check can tell whether getUrlInternal set it; a
     * debug build throws when it did not. For a non-null result the action defaults to "play" when
     * trackerParams or its action is null. That same action goes to handleErrorType and, with
     * trackerType, to the interceptors. The final reset keeps later direct calls from seeing a
     * stale type.
     */
    public CommNetSongUrlInfo requestUrl() {
        trackerType = TrackerType.NONE;
        CommNetSongUrlInfo netSongUrl = getUrlInternal();
        if (DebugLog.enabled && trackerType == TrackerType.NONE) {
            throw new RuntimeException("must set trackerType in _getUrl()");
        }
        if (netSongUrl != null) {
            String action = (trackerParams != null && trackerParams.action != null) ? trackerParams.action : "play";
            handleErrorType(netSongUrl, action);
            InterceptorRegistry.getInstance().dispatch(this, netSongUrl, trackerType, action);
        }

        trackerType = TrackerType.NONE;
        return netSongUrl;
    }

    /**
     * Only error type 20028 is acted on. It always reports a risk event, and shows a toast only
     * when the action is not "play". Any exception is caught and printed, so this method never
     * throws into requestUrl.
     */
    public void handleErrorType(CommNetSongUrlInfo netSongUrlInfo, String action) {
        try {
            DebugLog.log("checkRisk", "errortype:" + netSongUrlInfo.getErrorType());
            if (DebugLog.isDebug()) {
                TrackRiskModel.getInstance().isAppOnForeground();
            }
            if (netSongUrlInfo.getErrorType() == 20028) {
                if (!action.equals("play")) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "\u4E0B\u8F7D\u592A\u9891\u7E41\u4E86\uFF0C\u8BF7\u5148\u4F11\u606F\u4E00\u4E0B");
                }
                TrackRiskModel.getInstance().reportRiskEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据歌hashkey来获取歌曲播放地址
     */
    private CommNetSongUrlInfo getUrlInternal() {
        if (DebugLog.isDebug()) {
            DebugLog.log("UrlRequestor", "getUrl filename=" + fileName + ", hash=" + hash + ", quality=" + quality);
        }

        // The checks run in a fixed order and the first match wins: CDN backup or skipped charge,
        // then trimToSize, then trackerParams.priority 20, then prefetch, else the free path. For
        // example, trimToSize together with priority 20 takes the charge path with freePart true
        // and never reaches the cloud tracker. Each branch sets trackerType before its request so
        // checkNeedHash sees it.
        if (useCdnBackup || skipCharge) {
            trackerType = TrackerType.KTV;
            return requestCdnUrl();
        }
        if (trimToSize) {
            trackerType = TrackerType.CHARGE;
            return requestChargeUrl(true);
        }
        if (trackerParams.priority == 20) {
            trackerType = TrackerType.CLOUD;
            return requestCloudTrackerUrl();
        }

        if (trackerParams.prefetch) {
            if (DebugLog.enabled) {
                DebugLog.log("UrlRequestor", "_getUrl charge ");
            }
            trackerType = TrackerType.CHARGE;
            return requestChargeUrl(false);
        } else {
            if (DebugLog.enabled) {
                DebugLog.log("UrlRequestor", "_getUrl free ");
            }
            trackerType = TrackerType.FREE;
            return requestFreeUrl(true);
        }
    }

    /**
     * 通过接口方式获取歌曲文件的地址
     *
     * @return 包含有地址及其附加信息的实例
     */
    public CommNetSongUrlInfo requestCdnUrl() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        // cdnAccelerate is the inverse of useCdnBackup, so acceleration is used only when this
        // path is reached through skipCharge. Example: skipCharge true, useCdnBackup false and low
        // quality give cmd 14 plus area_code. useCdnBackup true gives cmd 3 or 4 plus cdnBackup=1
        // and no area_code.
        boolean cdnAccelerate = !useCdnBackup;
        params.put("cmd", getChargeCmd(quality, cdnAccelerate));
        params.put("hash", hash);
        // The key is the MD5 of the hash followed by a fixed suffix, with no user or device data
        // mixed in, unlike the charge path.
        params.put("key", new Md5Helper().hash(hash + "YOUR_TRACKER_KEY"));
        params.put("pid", 2);
        if (useCdnBackup) {
            params.put("cdnBackup", 1);
        } else {
            params.put("area_code", UserVipHelper.getAreaCode());
        }

        // CdnUrlRequest gets useCdnBackup, vipFlag and cloudFlag, and the JSON parser is told
        // whether acceleration is on.
        CdnUrlRequest request = new CdnUrlRequest(useCdnBackup, vipFlag, cloudFlag);
        request.setParams(params);

        ResponseCallback responseCallback = new SongUrlJsonParser(cdnAccelerate);
        SongUrlResult result = new SongUrlResult();
        CommNetSongUrlInfo song = null;

        HeaderCallback cb = new HeaderCallback();
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.setListener(cb);
            executor.execute(request, responseCallback);
        } catch (Exception e) {
            // The error URL prefers the URL that HeaderCallback saw fail over the
            // configured tracker URL, with the query string appended either way. Here hash is set
            // regardless of quality.
            song = buildErrorInfo(e, cb.getResponse(ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleUrlAudiotracker)) + request.getGetRequestParams());
            song.setHash(hash);
            return song;
        }

        // Reached only when execute returned normally; the catch above returns early on any
        // failure.
        responseCallback.getResponseData(result);

        song = result.getSongUrlInfo();
        if (song != null) {
            song.setRequestInfo(request.getUrl() + request.getGetRequestParams());
        }
        // With nothing parsed, the error fields go into a fresh object: body into extra, request
        // URL into fileExt, parser error code into errorType and error message into hashKey. Only
        // the base URL, without the query string, is stored on this path.
        if (song == null) {
            song = new CommNetSongUrlInfo();
            song.setExtra(result.getResponseBody());
            song.setFileExt(request.getUrl());
            song.setErrorType(result.getErrorCode());
            song.setHashKey(result.getErrorMessage());
        }
        return song;
    }

    /**
     * 通过接口方式获取免费地址
     *
     * @param forceChargeIfNoHash 当取不到免费地址时，是否请求收费地址
     * @return 包含有地址及其附加信息的实例
     */
    public CommNetSongUrlInfo requestFreeUrl(boolean forceChargeIfNoHash) {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // Without try-listen, getFreeCmd gives 21 for low quality and 25 otherwise.
        final int cmd = getFreeCmd(quality, false);
        String albumId = trackerParams == null ? "" : trackerParams.extra;

        // 1005 stays when the configured appid is missing or not an integer, because the parse
        // exception is swallowed.
        int appid = 1005;
        try {
            appid = Integer.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
        }
        // Hashtable rejects null values, so token and mid must be non-null for the puts below.
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        String token = userInfo.token;
        UserVipHelper.getVipLevel();
        long userid = userInfo.userId;

        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        int deviceType = DisplayUtils.getVersionCode(KGCommonApplication.getContext());

        params.put("cmd", cmd);
        params.put("hash", hash);

        String pidversion = ConfigManager2.getInstance().getString(AppConfigKeys.listenStoragemoduleTrackerPidversion);
        String pidversion_secret = ConfigManager2.getInstance().getString(AppConfigKeys.listenStoragemoduleTrackerPidversionSercret);
        // Without both pidversion and its secret, the key is the MD5 of the hash plus a fixed
        // suffix and no pidversion is sent. With both, pidversion is sent and the secret takes the
        // place of the suffix.
        if (TextUtils.isEmpty(pidversion) || TextUtils.isEmpty(pidversion_secret)) {
            params.put("key", new Md5Helper().hash(hash + "YOUR_TRACKER_KEY_V2"));
        } else {
            params.put("pidversion", pidversion);
            params.put("key", new Md5Helper().hash(hash + pidversion_secret));
        }
        params.put("pid", 2);

        params.put("appid", appid);
        params.put("mid", mid);
        // behavior defaults to an empty string here, while the charge path defaults it to "play".
        String behavior = (trackerParams == null || trackerParams.action == null) ? "" : trackerParams.action;
        params.put("behavior", behavior);
        params.put("appid", appid);
        params.put("version", deviceType);
        params.put("token", token);
        params.put("userid", userid);
        if (!TextUtils.isEmpty(albumId)) {
            params.put("album_id", albumId);
        }
        params.put("area_code", UserVipHelper.getAreaCode());
        // album_audio_id is read from trackerParams.offset, or 0 when there are no params.
        params.put("album_audio_id", trackerParams != null ? trackerParams.offset : 0L);
        params.put("quality", AudioQuality.getQualityName(quality));
        // Shared default parameters are merged last, so a default with the same name overwrites a
        // value put above.
        params.putAll(RequestParamsBuilder.create().withDefaults().build());

        NetMusicUrlProtocol request = new NetMusicUrlProtocol(vipFlag, ktvFlag, cloudFlag);
        request.setParams(params);

        SongUrlResult result = new SongUrlResult();
        HeaderCallback cb = new HeaderCallback();
        ResponseCallback responseCallback = new SongUrlChargeParser();

        CommNetSongUrlInfo song = null;
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.setListener(cb);
            executor.execute(request, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            song = buildErrorInfo(e, request.getUrl() + request.getGetRequestParams());
            // On a failed call, hash is copied only when quality is non-zero, whereas the CDN path
            // always copies it.
            if (quality != 0) {
                song.setHash(hash);
            }
            return song;
        }

        responseCallback.getResponseData(result);

        song = result.getSongUrlInfo();
        // requestInfo records the full URL with query string on every parsed result.
        if (song != null) {
            song.setRequestInfo(request.getUrl() + request.getGetRequestParams());
        }
        // Error code 11 with nothing parsed falls back to the charge request, but only when
        // forceChargeIfNoHash is set and a user is logged in (user id above 0). trackerType stays
        // FREE, which checkNeedHash still accepts.
        if (song == null && result.getErrorCode() == 11 && forceChargeIfNoHash && UserVipHelper.getLoginUserId() > 0) {
            return requestChargeUrl(false);
        }
        if (song == null) {
            song = new CommNetSongUrlInfo();
            song.setExtra(result.getResponseBody());
            song.setFileExt(request.getUrl() + request.getGetRequestParams());
            song.setErrorType(result.getErrorCode());
            song.setHashKey(result.getErrorMessage());
        } else if (song.isValid()) {
            // 裁剪请求时，返回的size为hashoffset范围的大小
            if (trimToSize) {
                // Through requestUrl, trimToSize goes to requestChargeUrl instead, so this branch
                // runs only when requestFreeUrl is called directly. The offsets are inclusive:
                // start 100 and end 199 give size 100.
                HashOffset hashOffset = song.getHashOffset();
                if (hashOffset != null) {
                    song.setSize((int) (hashOffset.end - hashOffset.start) + 1);
                }
            }
        }
        // song cannot be null past the fallback above, so reading its hash here does not throw.
        if (DebugLog.enabled) {
            DebugLog.log("UrlRequestor", "getFreeUrl netSongUrl.getHash=" + song.getHash()
                    + ", fileHash=" + hash + ", getErrorType=" + result.getErrorCode());
        }

        // Runs after the fallback, so song is non-null. It takes the same params table so
        // free-part requests can be told apart.
        checkNeedHash(params, song);

        logTrackerResult(request, result);

        return song;
    }

    /**
     * 通过充值地址获取
     *
     * @param freePart true只请求免费部分
     * @return 包含有地址及其附加信息的实例
     */
    public CommNetSongUrlInfo requestChargeUrl(boolean freePart) {
        String albumId = trackerParams == null || trackerParams.extra == null ? "" : trackerParams.extra;
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        // With try-listen set, getFreeCmd gives 22 for low quality and 26 otherwise.
        final int cmd = getFreeCmd(quality, true);

        int appid = 1005;
        try {
            appid = Integer.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
        }
        String mid = DisplayUtils.getMid(KGCommonApplication.getContext());
        int version = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        String token = userInfo.token;
        int vipType = UserVipHelper.getVipLevel();
        long userid = userInfo.userId;

        params.put("cmd", cmd);
        params.put("hash", hash);

        String pidversion = ConfigManager2.getInstance().getString(AppConfigKeys.listenStoragemoduleTrackerPidversion);
        String pidversion_secret = ConfigManager2.getInstance().getString(AppConfigKeys.listenStoragemoduleTrackerPidversionSercret);
        // Unlike the free path, the hashed string also appends appid, mid and userid, e.g. hash +
        // secret + 1005 + mid + userid, so the key differs per device and user.
        if (TextUtils.isEmpty(pidversion) || TextUtils.isEmpty(pidversion_secret)) {
            params.put("key", new Md5Helper().hash(hash + "YOUR_TRACKER_KEY_V2" + appid + mid + userid));
        } else {
            params.put("pidversion", pidversion);
            params.put("key", new Md5Helper().hash(hash + pidversion_secret + appid + mid + userid));
        }
        params.put("pid", 2);

        params.put("appid", appid);
        params.put("mid", mid);
        params.put("version", version);
        params.put("token", token);
        params.put("vipType", vipType);
        params.put("userid", userid);
        // Without an action the behavior is "play". module carries trackerParams.url or an empty
        // string.
        String behavior = (trackerParams == null || trackerParams.action == null) ? "play" : trackerParams.action;
        params.put("behavior", behavior);
        String module = (trackerParams == null || trackerParams.url == null) ? "" : trackerParams.url;
        params.put("module", module);
        if (!TextUtils.isEmpty(albumId)) {
            params.put("album_id", albumId);
        }
        params.put("area_code", UserVipHelper.getAreaCode());
        params.put("album_audio_id", trackerParams != null ? trackerParams.offset : 0L);
        // IsFreePart also turns off checkNeedHash for this request, since that check requires the
        // key to be absent.
        if (freePart) {
            //只请求免费部分
            params.put("IsFreePart", 1);
        }
        //dfid
        params.put("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDate());
        params.put("quality", AudioQuality.getQualityName(quality));
        params.putAll(RequestParamsBuilder.create().withDefaults().build());

        // ChargeUrlRequest reads these three flags, in this order, as its secure, alternate-config
        // and skip-IP-check flags.
        ChargeUrlRequest request = new ChargeUrlRequest(vipFlag, ktvFlag, cloudFlag);
        request.setParams(params);

        SongUrlResult result = new SongUrlResult();
        HeaderCallback cb = new HeaderCallback();
        ResponseCallback responseCallback = new SongUrlProcessParser();

        CommNetSongUrlInfo song = null;
        RequestExecutor2 executor = RequestExecutor2.create();
        try {
            executor.setListener(cb);
            executor.execute(request, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            song = buildErrorInfo(e, request.getUrl() + request.getGetRequestParams());
            if (quality != 0) {
                song.setHash(hash);
            }
            return song;
        }

        responseCallback.getResponseData(result);

        song = result.getSongUrlInfo();
        if (song != null) {
            song.setRequestInfo(request.getUrl() + request.getGetRequestParams());
        }
        if (song == null) {
            song = new CommNetSongUrlInfo();
            song.setExtra(result.getResponseBody());
            song.setFileExt(request.getUrl() + request.getGetRequestParams());
            song.setErrorType(result.getErrorCode());
            song.setHashKey(result.getErrorMessage());
        } else if (song.isValid() && freePart) {
            // 只请求免费部分时，返回的size为hashoffset范围的大小
            HashOffset hashOffset = song.getHashOffset();
            // Only a valid result of a free-part request shrinks to the inclusive offset range;
            // full requests keep the reported size.
            if (hashOffset != null) {
                song.setSize((int) (hashOffset.end - hashOffset.start) + 1);
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log("UrlRequestor", "getChargeUrl netSongUrl.getHash=" +
                    song.getHash() + ", fileHash=" + hash + ", getErrorType=" + result.getErrorCode());
        }
        checkNeedHash(params, song);

        logTrackerResult(request, result);

        return song;
    }

    /**
     * Sets the result's duration to 1 only when all of these hold: a CHARGE or FREE tracker type,
     * no IsFreePart parameter, no error, and a returned hash that StringUtils.isValidUrl accepts.
     * In addition, that hash must differ from the requested one ignoring case, or the result's
     * flag must be set. A returned hash that matches the request in another case, with the flag
     * clear, leaves the result unchanged.
     */
    private void checkNeedHash(final Hashtable<String, Object> params, CommNetSongUrlInfo song) {
        boolean isNeedCheckHash = params != null && song != null &&
                (trackerType == UrlRequestor.TrackerType.CHARGE || trackerType == UrlRequestor.TrackerType.FREE) &&
                params.get("IsFreePart") == null;
        if (DebugLog.enabled) {
            DebugLog.log("UrlRequestor", "isNeedCheckHash=" + isNeedCheckHash + ",trackerType=" + trackerType);
        }

        if (isNeedCheckHash &&
                !song.hasError() &&
                StringUtils.isValidUrl(song.getHash()) &&
                (!StringUtils.equalsIgnoreCase(song.getHash(), hash) || song.isFlag())) {
            song.setDuration(1);
            if (DebugLog.enabled) {
                AppLog.logInfo("UrlRequestor", "setNeedCheckHash true: " + hash);
            }
        }
    }

    /**
     * 请求云盘tracker接口获取地址
     */
    public CommNetSongUrlInfo requestCloudTrackerUrl() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();

        String pidversion = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleMusiccloudPid);
        String pidversion_secret = ConfigManager2.getInstance().getString(ListenConfigKeys.listenStoragemoduleMusiccloudTrackerkey);
        boolean useNewCloudTracker;
        int deviceType = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
        UserInfo userInfo = UserVipHelper.getLoginInfo();
        String token = userInfo.token;
        long userid = userInfo.userId;
        int appid = 1005;
        try {
            appid = Integer.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
        }
        params.put("bucket", bucketName);
        params.put("hash", hash);
        // The key is the MD5 of bucket name, hash, pid and the pid secret joined in that order,
        // all read from config. The pid itself is also sent as its own parameter.
        params.put("key", new Md5Helper().hash(bucketName + hash + pidversion + pidversion_secret));
        params.put("pid", pidversion);
        params.put("userid", userid);
        params.put("token", token);
        params.put("appid", appid);
        params.put("ssa_flag", "is_fromtrack");
        // album_audio_id comes from trackerParams.offset and audio_id from trackerParams.size;
        // both default to 0 without params.
        params.put("album_audio_id", trackerParams != null ? trackerParams.offset : 0L);
        params.put("audio_id", trackerParams != null ? trackerParams.size : 0L);
        params.put("version", deviceType);

        //新的云盘tracker接口，开关
        useNewCloudTracker = ConfigManager2.getInstance().getBoolean(ListenConfigKeys.listenSwitchparamUseNewCloudTracker, true);

        if (DebugLog.enabled) {
            DebugLog.log("cwf_debug_music_cloud", "useNewCloudTracker :" + useNewCloudTracker);
        }

        if (useNewCloudTracker) {

            params.put("ssl", 0);

            MusicCloudQueryParamsEntity musicCloudQueryParamsEntity =
                    new MusicCloudQueryParamsEntity(trackerParams != null ? trackerParams.size : 0L,
                            trackerParams != null ? trackerParams.offset : 0L,
                            hash);
            //  kvid  这个通过该hash 在云盘的mapping 里面 查找 一下 ，有直接放 使用这个hash  请求  tracker接口   没有就不放这个字段
            MusicCloudInfo musicCloudInfo = MusicCloudManager.getInstance().getCloudInfoByQuery(musicCloudQueryParamsEntity);
            // kv_id is sent only when the cloud lookup finds an entry with a positive id. A
            // missing entry leaves 0, and the field is omitted.
            long kv_id = 0;
            if (musicCloudInfo != null) {
                kv_id = musicCloudInfo.getKvId();
                if (DebugLog.enabled) {
                    DebugLog.log("cwf_debug_music_cloud", "请求云盘tracker接口" + "  --> " + "02 云盘kvid参数  ：" + kv_id);
                }
            }
            if (kv_id > 0) {
                params.put("kv_id", kv_id);
            }

            // Signing runs after kv_id is added, so it is built from the final parameter set.
            // putAll writes the signed entries back over any same-named ones.
            Hashtable<String, Object> signedParams = new Hashtable<String, Object>(RequestParamsBuilder.create().putAll(params).sign().build());
            params.putAll(signedParams);

        } else {
            try {
                // The old tracker takes the file name with its extension, URL-encoded as UTF-8. If
                // encoding fails, the raw name is sent instead.
                params.put("name", URLEncoder.encode(appendExtension(fileName, fileExt), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                DebugLog.logException(e);
                params.put("name", appendExtension(fileName, fileExt));
            }
        }

        CloudMusicProtocol request = new CloudMusicProtocol(vipFlag, cloudFlag, useNewCloudTracker);
        request.setParams(params);

        SongUrlResult result = new SongUrlResult();
        HeaderCallback cb = new HeaderCallback();
        ResponseCallback responseCallback = new CloudSongUrlResponsePackage();

        RequestExecutor2 executor = RequestExecutor2.create();

        // Unlike the other paths, a failed call only prints the exception and parsing continues.
        // The result then comes from whatever the parser holds or from the fallback below.
        try {
            executor.setListener(cb);
            executor.execute(request, responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseCallback.getResponseData(result);

        CommNetSongUrlInfo netSongUrl = result.getSongUrlInfo();
        if (netSongUrl != null) {
            netSongUrl.setRequestInfo(request.getUrl() + request.getGetRequestParams());
        }
        if (netSongUrl == null) {
            netSongUrl = new CommNetSongUrlInfo();
            netSongUrl.setExtra(result.getResponseBody());
            netSongUrl.setFileExt(request.getUrl() + request.getGetRequestParams());
            netSongUrl.setErrorType(result.getErrorCode());
            netSongUrl.setHashKey(result.getErrorMessage());
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("UrlRequestor", "netSongUrl test:" + netSongUrl.getFileName());
        }
        return netSongUrl;
    }

    /**
     * Examples: ("a", "mp3") gives "a.mp3" and ("a", ".mp3") gives "a.mp3". A null or empty
     * extension returns fileName unchanged.
     */
    private String appendExtension(String fileName, String fileExt) {
        if (TextUtils.isEmpty(fileExt)) {
            return fileName;
        } else if (fileExt.startsWith(".")) {
            return fileName + fileExt;
        } else {
            return fileName + "." + fileExt;
        }
    }

    /**
     * Low quality picks the lower code of each pair: try-listen 22 or 26, otherwise 21 or 25.
     */
    private static int getFreeCmd(int quality, boolean isTryListen) {
        if (isTryListen) {
            return quality == AudioQuality.QUALITY_LOW.getCode() ? 22 : 26;
        } else {
            return quality == AudioQuality.QUALITY_LOW.getCode() ? 21 : 25;
        }
    }

    /**
     * Low quality picks 14 or 3 depending on acceleration; other qualities get 16 or 4.
     */
    private static int getChargeCmd(int quality, boolean useCdnAccelerate) {
        if (useCdnAccelerate) {
            return quality == AudioQuality.QUALITY_LOW.getCode() ? 14 : 16;
        } else {
            return quality == AudioQuality.QUALITY_LOW.getCode() ? 3 : 4;
        }
    }

    /**
     * Uses the POST body text when the request has one. ChargeUrlRequest returns null there, so
     * its body logs as null.
     */
    private void logTrackerResult(NetworkRequest2 request, SongUrlResult result) {
        String requestEntity = null;

        if (request == null) {
            requestEntity = null;
        } else if (request.getPostRequestEntity() == null) {
            requestEntity = null;
        } else {
            requestEntity = request.getPostRequestEntity().toString();
        }

        String requestParams = request != null ? request.getUrl() + request.getGetRequestParams() : null;
        logTrackerError(requestParams, requestEntity, result);
    }

    private void logTrackerError(String requestParams, String requestEntity, SongUrlResult result) {
        if (requestParams != null) {
            // 日志中隐藏用户token
            requestParams = requestParams.replaceAll("token=[^&]*", "token=***");
        }
        // A non-zero error code logs at info level and sends a trace item with the file name,
        // "quality;hash" and the response body. A zero code logs details only when debug logging
        // is enabled.
        if (result != null && result.getErrorCode() != 0) {
            AppLog.logInfo("UrlRequestor", "logTrackerErr-RequestParams: " + requestParams + "\nbody: " + requestEntity + "\nresp: " + result.getResponseBody());

            TraceDispatcher.runTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.XZ)
                    .setSvar1("TrackerErr").setIvar1(fileName)
                    .setIvarr2(quality + ";" + hash).setIvar3(result.getResponseBody()));
        } else {
            if (DebugLog.enabled) {
                AppLog.logDebug("UrlRequestor", "tracker log:\nreq:\n" + requestParams + "\nbody:\n" + requestEntity + "\nresp:\n" + result.getResponseBody());
            }
        }
    }

    /**
     * The error type starts at 6. A ProxyException with code 2 gives 7, and one with code 7 keeps
     * 6 but copies its extra code into fileSize. An IllegalStateException with one specific
     * message gives 10. The request URL goes into fileExt, the exception string into hashKey and
     * the formatted report into errorReport.
     */
    private CommNetSongUrlInfo buildErrorInfo(Exception e, String params) {
        int from = 6;
        int extraCode = 0;

        if (e instanceof ProxyException) {
            if (((ProxyException) e).getErrorCode() == 2) {
                from = 7;
            } else if (((ProxyException) e).getErrorCode() == 7) {
                extraCode = ((ProxyException) e).getExtraCode();
            }
        } else if (e instanceof IllegalStateException && "can not use kugou net service".equals(e.getMessage())) {
            from = 10;
        }

        CommNetSongUrlInfo song = new CommNetSongUrlInfo();
        song.setFileExt(params);
        song.setErrorType(from);
        song.setErrorReport(ErrorReporter.toErrorString(e));
        song.setHashKey(e.toString());
        song.setFileSize(extraCode);

        return song;
    }

    /**
     * Keeps the URL that the client last reported answered or failed. getResponse returns it when
     * non-empty, else the given URL. A new instance is made per request, so URLs do not carry over.
     */
    private class HeaderCallback implements BaseRequestClient.ResponseListener {
        private String value;

        @Override
        public void onRequestUrl(String origin, boolean useBackup) {

        }

        @Override
        public void setValue(String url) {
            value = url;
        }

        @Override
        public void updateValue(String host) {
            value = host;
        }

        @Override
        public String getResponse(String url) {
            return !TextUtils.isEmpty(value) ? value : url;
        }
    }

    public UrlRequestParams getTrackerParams() {
        return trackerParams;
    }

    /**
     * Source-retention int constants for trackerType. getUrlInternal assigns only KTV, CHARGE,
     * CLOUD and FREE, and NONE marks that no requestUrl call is active.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackerType {
        int NONE = 0;
        int KTV = 1;
        int SHORT_VIDEO = 2;
        int CHARGE = 3;
        int FREE = 4;
        int CLOUD = 5;
        int FOLLOW_LISTEN = 6;
        // 非曲库
        int NON_MUSIC_LIB = 7;

    }

    public int getQuality() {
        return quality;
    }

    static {
        // Registers TrackerHashInterceptor once at class load; requestUrl passes every non-null result
        // through the registry.
        InterceptorRegistry.getInstance().register(new TrackerHashInterceptor());
    }
}

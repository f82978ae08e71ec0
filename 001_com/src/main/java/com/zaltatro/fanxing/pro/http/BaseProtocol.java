/*
 * Builds, signs and sends HTTP API calls and hands each result or error to a ResultListener. A
 * caller fills the sorted parameter map with putParam and then calls requestService.
 * requestService checks connectivity and the Wi-Fi-only setting, takes the path from a ConfigKey
 * when none is given, and rewrites the host. It then snapshots and clears the parameters and runs
 * the rest on the shared thread pool. The worker reads the snapshot through a ThreadLocal, may
 * answer from the disk cache, and otherwise adds common and signature fields and sends through
 * AsyncHttpClient. ResponseHandler parses the JSON envelope, delivers the data and writes the
 * static disk cache that every instance shares.
 */
package com.zaltatro.fanxing.pro.http;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.service.connection.MessageUtil;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.fanxing.FxConfigManager;
import com.zaltatro.fanxing.base.entity.TokenInvaidEvent;
import com.zaltatro.fanxing.base.session.GlobalUserManager;
import com.zaltatro.fanxing.util.FanxingProtocolRequest;
import com.zaltatro.fanxing.util.FeatureLog;
import com.zaltatro.fanxing.util.FxDialogHelper;
import com.zaltatro.fanxing.util.Logger2;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.fanxing.util.ThreadPoolHolder;
import com.zaltatro.framework.lifecycle.LifecycleProvider;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;
import com.zaltatro.ktv.android.request.StorageUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseProtocol {
    /**
     * Used to post disk-cache hits from the worker thread to the listener on the main thread.
     */
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-character separator built from char code 7; putListParam joins list elements with it.
     */
    public static final String separator = String.valueOf((char) 7);
    /**
     * Static, so the first instance that opens it shares it with all others. It stays null if no
     * directory is found or opening fails; then every read misses and every write is ignored.
     */
    private static DiskCache cache = null;
    protected AsyncHttpClient client = null;
    protected Context context = null;
    private String requestPath = null;
    private ResultListener<?> callback = null;
    private String tag = BaseProtocol.class.getSimpleName();
    /**
     * Caller-side parameters. TreeMap keeps the keys sorted, so query strings, signatures and
     * cache keys come out in a fixed order. startRequest empties it each time a request starts.
     */
    private TreeMap<String, Object> params = new TreeMap<>();
    /**
     * Holds the per-request snapshot while a worker runs. Inside the worker, putParam and
     * currentParams act on the snapshot rather than on the map a caller may already be filling for
     * the next request.
     */
    private final ThreadLocal<TreeMap<String, Object>> workerParams = new ThreadLocal<>();
    boolean skipWifiCheck = false;
    /**
     * When set, _p and _v go as body parameters instead of in the query string, and the request
     * goes through the callback-style client call.
     */
    boolean forceVersionParam = false;
    boolean useAcshowHost = false;
    /**
     * Legacy and ret modes use the path as the full URL and send URL-encoded unsigned parameters.
     * In legacy mode any parsable JSON body counts as success.
     */
    boolean legacyMode = false;
    /**
     * Success is judged by the "ret" field being 0 instead of "code".
     */
    boolean useRetProtocol = false;
    /**
     * Selects buildSimpleEntity over buildSignedEntity for entity requests.
     */
    boolean useSimpleSign = false;
    /**
     * -1 means getAppId falls back to the configured app id.
     */
    private int appId = -1;
    /**
     * -1 means getPid falls back to the logged-in user's id.
     */
    private long pid = -1;
    /**
     * Null means getToken falls back to the global user token.
     */
    private String token;
    /**
     * Read by ResponseHandler.onFailure to classify a failure. Only setException sets it, and this
     * class never resets it.
     */
    private Exception exception;
    /**
     * When true, the response body is delivered as-is with times 0, skipping envelope parsing.
     */
    private boolean rawResponse;
    /**
     * Drops the sign and platform fields from requests and switches error handling to the "status"
     * field.
     */
    private boolean skipSign = false;

    /**
     * Subclasses return true to have successful responses written to the cache even without
     * cacheAlso. It does not make a request read the cache first; only cacheAlso does that.
     */
    protected boolean shouldCache() {
        return false;
    }

    /**
     * The most recently submitted task, kept so a DESTROY event can pull it from the pool queue.
     * Only the latest task is tracked, and one that has already started keeps running.
     */
    private Runnable refreshTask;
    private LifecycleProvider<LifecycleEvent2> lifecycleHost;

    /**
     * Creates this instance's own client with a 20000 timeout. If the context supplies lifecycle
     * events, it subscribes so that destroy detaches the listener. Then it makes sure the shared
     * cache is open.
     */
    public BaseProtocol(Context context) {
        this.context = context;
        client = new AsyncHttpClient();
        client.setTimeout(20000);

        if (context != null && context instanceof LifecycleProvider) {
            lifecycleHost = (LifecycleProvider) context;
            lifecycleHost.lifecycle().subscribe(new rx.Subscriber() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Object o) {
                    handleEvent((LifecycleEvent2) o);
                }

                public void handleEvent(LifecycleEvent2 event) {
                    // After this, deliverResult and deliverError silently drop any late response,
                    // because callback is null.
                    if (event == LifecycleEvent2.DESTROY) {
                        Logger2.error("JBaseProtocol", "ActivityEvent.DESTROY. getQueue.size -> " +
                                ThreadPoolHolder.getThreadPool().getQueue().size() + " remove task --> " + getClass().getSimpleName()
                                + " context --> " + context);
                        callback = null;
                        if (refreshTask != null) {
                            ThreadPoolHolder.getThreadPool().remove(refreshTask);
                        }
                    }
                }
            });
        }

        initCache(context);
    }

    private void initCache(Context context) {
        // Synchronized on the class so concurrent constructors open the cache only once. An early
        // return leaves it null, and a later constructor tries again.
        synchronized (BaseProtocol.class) {
            if (cache == null) {
                File cacheDir = StorageUtils.getDiskCacheDir(context, "kugou_fanxing_protocol");
                if (cacheDir == null) {
                    return;
                }
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                } else if (cacheDir.isFile()) {
                    FileUtils.trimFile(cacheDir, 3);
                    cacheDir.mkdirs();
                }

                try {
                    // Capacity 15 * 1024 * 1024 = 15,728,640 bytes. A failure is only printed,
                    // leaving cache null.
                    cache = DiskCache.open(cacheDir, 1, 15 * 1024 * 1024);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * With cacheAlso false the cache is never read; a response is written to it only when
     * shouldCache is true.
     */
    protected void requestService(ConfigKey cfgKey, String requestFullPath, ResultListener<?> listener) {
        requestService(false, cfgKey, requestFullPath, listener);
    }

    /**
     * @param cacheAlso 是否先走缓存，没数据再走网络,这个参数比 {@link BaseProtocol#shouldCache()} 优先级高
     * 子线程，缓存与网络请求都在子线程
     */
    protected void requestService(boolean cacheAlso, ConfigKey cfgKey, String requestFullPath, ResultListener<?> listener) {
        // Set before the checks, so early failures reach the listener synchronously on the calling
        // thread. One field serves all requests of this instance, so a late response to an earlier
        // request goes to the listener set last.
        callback = listener;

        // Early returns happen before startRequest, so parameters already put stay in the map and
        // travel with the next request.
        if (!checkNetwork()) {
            return;
        }

        if (!checkWifiOnly()) {
            return;
        }

        // An empty path means the URL comes from the config value for cfgKey.
        requestFullPath = resolveMethodName(cfgKey, requestFullPath);

        if (!checkMethodName(requestFullPath)) {
            return;
        }

        String requestUrl = buildUrl(requestFullPath);

        if (DebugLog.enabled) {
            DebugLog.debug(tag, "[requestService]cfgKey: " + cfgKey);
        }
        if (DebugLog.enabled) {
            DebugLog.debug(tag, "[requestService]requestUrl: " + requestUrl);
        }

        startRequest(cfgKey, requestUrl, cacheAlso);
    }

    private boolean checkWifiOnly() {
        // 判断用户是否开启仅wifi联网 并且处于非wifi状态
        if (!UserVipHelper.isServiceFlag()) {
            if (!skipWifiCheck && isContextAlive(context)) {
                FxDialogHelper.show(context);
            }

            deliverError(1111016, "您开启了仅wifi联网，请在wifi环境下使用网络功能", ErrorResponse.client);
            return false;
        }
        return true;
    }

    private boolean checkNetwork() {
        if (!DeviceUtils.isNetworkConnected(context)) {
            deliverError(0, "当前网络状况不佳,请联网重试~", ErrorResponse.client);
            return false;
        }

        return true;
    }

    private String resolveMethodName(ConfigKey cfgKey, String requestFullPath) {
        return TextUtils.isEmpty(requestFullPath) ? FxConfigManager.getInstance2().getString(cfgKey) : requestFullPath;
    }

    private boolean checkMethodName(String requestFullPath) {
        if (TextUtils.isEmpty(requestFullPath)) {
            if (DebugLog.enabled) {
                DebugLog.warn("missing method name=========");
            }
            return false;
        }
        return true;
    }

    /**
     * Order matters: any path containing "livesvc" takes the live builder even with useAcshowHost
     * or legacyMode set. Legacy and ret modes keep the path untouched and leave requestPath as an
     * earlier call set it (null on first use).
     */
    private String buildUrl(String requestFullPath) {
        String url;
        if (requestFullPath.contains("livesvc")) {
            url = buildLiveUrl(requestFullPath);
        } else if (useAcshowHost) {
            url = buildAcshowUrl(requestFullPath);
        } else if (legacyMode || useRetProtocol) {
            url = requestFullPath;
        } else {
            url = buildShowUrl(requestFullPath);
        }
        return url;
    }

    /**
     * Assumes the path starts with the show prefix; requestPath becomes the remainder, so the
     * prefix plus "/cdn/list" gives "/cdn/list". A shorter path throws
     * StringIndexOutOfBoundsException. Service URLs get "?_p=201&_v=<version code>" unless
     * forceVersionParam moves those values into the body.
     */
    private String buildShowUrl(String requestFullPath) {
        requestPath = requestFullPath.substring("http://showhost.example/show7".length());
        String requestUrl = requestFullPath;
        requestUrl = replaceHost(requestUrl, "http://showhost.example/show7", ApiConfig.baseUrl);
        if (isServiceUrl(requestUrl) && !forceVersionParam) {
            requestUrl += "?_p=201&_v=" + DisplayUtils.getVersionCode(context);
        }
        return requestUrl;
    }

    /**
     * Same host rewrite as buildShowUrl but without the version query.
     */
    private String buildAcshowUrl(String requestFullPath) {
        requestPath = requestFullPath.substring("http://showhost.example/show7".length());
        String requestUrl = requestFullPath;
        requestUrl = replaceHost(requestUrl, "http://showhost.example/show7", ApiConfig.baseUrl);
        return requestUrl;
    }

    /**
     * The host swap here is gated by isHostOverridden, which compares the show base URL, so the
     * live host changes only when the show base URL is overridden.
     */
    private String buildLiveUrl(String requestFullPath) {
        requestPath = requestFullPath.substring("http://livehost.example/livesvc".length());
        String requestUrl = requestFullPath;
        requestUrl = replaceHost(requestUrl, "http://livehost.example/livesvc", "http://203.0.113.38:12011/livesvc");
        return requestUrl;
    }

    private void startRequest(final ConfigKey cfgKey, final String requestUrl, final boolean cacheAlso) {
        // The copy is taken and the shared map cleared on the caller thread before queuing, so the
        // caller can start filling the next request at once.
        final TreeMap<String, Object> requestParams = new TreeMap<>(params);
        clearParams();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The finally block removes the snapshot so a pooled thread doesn't carry it into
                // an unrelated task.
                workerParams.set(requestParams);
                try {
                    String cacheKey = null;
                    // No cfgKey means no caching at all. The key is built from the caller's
                    // parameters before addCommonParams runs, so version and signature fields are
                    // not part of it.
                    if (cfgKey != null && (cacheAlso || shouldCache())) {
                        cacheKey = buildCacheKey(cfgKey.value);
                    }

                    if (cacheAlso) {
                        requestOrCache(cfgKey, requestUrl, cacheKey);
                    } else {
                        sendRequest(cfgKey, requestUrl, cacheKey);
                    }
                } finally {
                    workerParams.remove();
                }
            }
        };

        ThreadPoolHolder.getThreadPool().execute(refreshTask);
    }

    private void requestOrCache(ConfigKey cfgKey, String requestUrl, String cacheKey) {
        // A hit with non-empty data goes to the listener with times 0 and isFromCache true, and no
        // network call follows. A miss goes to the network with the same key, so the fresh result
        // fills the cache.
        DiskCache.CacheEntry entry = getCache(cacheKey);
        if (entry != null && !TextUtils.isEmpty(entry.data)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverResult(entry.data, 0, true);
                }
            });
        } else {
            sendRequest(cfgKey, requestUrl, cacheKey);
        }
    }

    private void sendRequest(ConfigKey cfgKey, String requestUrl, String cacheKey) {
        // Runs on the worker, so these putParam calls land in the snapshot.
        addCommonParams(requestUrl);
        // CDN paths or forceVersionParam send a Hashtable from buildParams through
        // requestCallback; all other requests send a form entity from buildEntity.
        if (isCdnRequest() || forceVersionParam) {
            client.requestCallback(cfgKey, requestUrl.trim(), buildParams(), new ResponseHandler(cacheKey));
        } else {
            client.request(cfgKey, requestUrl.trim(), null, buildEntity(), new ResponseHandler(cacheKey));
        }
    }

    private boolean isCdnRequest() {
        // Depends on requestPath from the latest buildUrl call.
        return requestPath != null && requestPath.contains("/cdn/");
    }


    private void deliverResult(String data, long times, boolean isFromCache) {
        if (callback == null) {
            return;
        }

        // Set before parseResponse so the listener can tell a cached result from a fresh one.
        callback.setLoaded(isFromCache);
        callback.parseResponse(data, times);
    }

    private void deliverError(int code, String message, ErrorResponse errorResponse) {
        if (callback == null) {
            return;
        }

        callback.onError(code, message, errorResponse);
    }


    private void addCommonParams(String url) {
        // With skipSign only "version" is added. Otherwise "platform" 1 is added too, and for
        // service URLs with forceVersionParam also "_p" and "_v", which replace the query string
        // buildShowUrl leaves out in that case.
        if (skipSign) {
            putParam("version", String.valueOf(DisplayUtils.getVersionCode(context)));
            return;
        }

        putParam("version", String.valueOf(DisplayUtils.getVersionCode(context)));
        putParam("platform", 1);
        if (isServiceUrl(url) && forceVersionParam) {
            putParam("_p", "201");
            putParam("_v", DisplayUtils.getVersionCode(context));
        }
    }

    /**
     * Adds identity and request fields to the snapshot, then computes the sign over all of them in
     * sorted key order. Sign is added afterwards, so it doesn't cover itself. The debug copy masks
     * the token; the sent map keeps the real one.
     */
    private HttpEntity buildSignedEntity() {
        TreeMap<String, Object> params = currentParams();
        int appId = getAppId();
        long pid = getPid();
        String token = getToken();
        params.put("appid", appId);
        params.put("pid", pid);
        params.put("token", token);
        params.put("device", DeviceUtils.getDeviceMacId(context));
        params.put("times", System.currentTimeMillis());
        params.put("channel", DisplayUtils.getChannelId(context));
        params.put("sysVersion", Build.VERSION.SDK_INT);
        try {
            // A UUID string without hyphens, 32 hex characters. If this fails the failure is
            // reported and the request goes out without reqNo.
            params.put("reqNo", UUID.randomUUID().toString().replaceAll("-", ""));
        } catch (Throwable e) {
            FeatureLog.reportIgnoredLog("看catch住的崩溃：" + Arrays.toString(e.getStackTrace()));
        }

        String sign = signParams(params);
        params.put("sign", sign);
        if (DebugLog.isDebug()) {
            TreeMap<String, Object> loggedParams = new TreeMap<>(params);
            loggedParams.put("token", "***");
            DebugLog.debug(tag, buildQueryString(loggedParams));
        }
        return FanxingProtocolRequest.buildFormEntity(params);
    }

    /**
     * Same scheme as buildSignedEntity but with the key "appId" as a string, a fixed pid of 93
     * instead of getPid, and no guard around reqNo.
     */
    private HttpEntity buildSimpleEntity() {
        TreeMap<String, Object> params = currentParams();
        int appId = getAppId();
        String token = getToken();

        params.put("appId", String.valueOf(appId));
        params.put("pid", 93);
        params.put("token", token);
        params.put("device", DeviceUtils.getDeviceMacId(context));
        params.put("times", System.currentTimeMillis());
        params.put("channel", DisplayUtils.getChannelId(context));
        params.put("sysVersion", Build.VERSION.SDK_INT);
        params.put("reqNo", UUID.randomUUID().toString().replaceAll("-", ""));

        String sign = signParams(params);
        params.put("sign", sign);
        if (DebugLog.isDebug()) {
            TreeMap<String, Object> loggedParams = new TreeMap<>(params);
            loggedParams.put("token", "***");
            DebugLog.debug(tag, buildQueryString(loggedParams));
        }
        return FanxingProtocolRequest.buildFormEntity(params);
    }

    private Hashtable<String, Object> buildParams() {
        return legacyMode || useRetProtocol ? buildEncryptedParams() : buildSignedParams();
    }

    private HttpEntity buildEntity() {
        return useSimpleSign ? buildSimpleEntity() : buildSignedEntity();
    }

    /**
     * Adds the same identity fields as buildSimpleEntity but no sign.
     */
    private Hashtable<String, Object> buildEncryptedParams() {
        TreeMap<String, Object> params = currentParams();
        int appId = getAppId();
        String token = getToken();

        params.put("appId", appId);
        params.put("pid", 93);
        params.put("token", token);
        params.put("device", DeviceUtils.getDeviceMacId(context));
        params.put("times", System.currentTimeMillis());
        params.put("channel", DisplayUtils.getChannelId(context));
        params.put("sysVersion", Build.VERSION.SDK_INT);
        Hashtable<String, Object> packagedParams = new Hashtable<String, Object>();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // String.valueOf turns a null token into "null", which keeps Hashtable from throwing
            // on a null value; each value is then URL-encoded.
            packagedParams.put(key, UrlEncodeUtils.urlEncode(String.valueOf(params.get(key))));
        }

        return packagedParams;
    }

    private Hashtable<String, Object> buildSignedParams() {
        TreeMap<String, Object> params = currentParams();
        Hashtable<String, Object> packagedParams = new Hashtable<String, Object>();
        for (String key : params.keySet()) {
            packagedParams.put(key, String.valueOf(params.get(key)));
        }

        // The sign is computed from the stringified copy either way, but sent only when skipSign
        // is false.
        String sign = signParams(packagedParams);
        if (!skipSign) {
            packagedParams.put("sign", sign);
        }
        if (DebugLog.isDebug()) {
            DebugLog.debug(tag, buildQueryString(params));
            if (DebugLog.enabled)
                DebugLog.debug(tag, buildQueryString(packagedParams));
        }
        return packagedParams;
    }

    /**
     * From a caller thread this writes the shared map; from inside a worker task it writes that
     * request's snapshot.
     */
    public void putParam(String key, Object value) {
        currentParams().put(key, value);
    }

    /**
     * Stores the joined string, so [1, 2] becomes "1", separator, "2". It writes the caller-side
     * map, so call it before requestService.
     */
    public void putListParam(String key, List lst) {
        String str = PageUtil.join(lst, separator);
        params.put(key, str);
    }

    private void clearParams() {
        params.clear();
    }

    private TreeMap<String, Object> currentParams() {
        TreeMap<String, Object> current = workerParams.get();
        return current != null ? current : params;
    }

    /**
     * True when ApiConfig.baseUrl differs from the default show prefix; every host rewrite depends
     * on it.
     */
    private boolean isHostOverridden() {
        return !"http://showhost.example/show7".equals(ApiConfig.baseUrl);
    }

    /**
     * Requires a non-empty URL, a non-CDN requestPath and the service host name in the URL.
     */
    private boolean isServiceUrl(final String url) {
        return !TextUtils.isEmpty(url) && !isCdnRequest() && url.contains("service.showapi.example");
    }

    private String replaceHost(String url, String oldHost, String newHost) {
        return isHostOverridden() ? url.replace(oldHost, newHost) : url;
    }

    /**
     * With auto-login enabled and a context present, it broadcasts the auto-login intent;
     * otherwise it posts TokenInvaidEvent on the default EventBus.
     */
    public void onTokenInvalid() {
        boolean autoLogon = CommonSettingPrefs.getInstance().isLoveAutoLogin();
        if (autoLogon && context != null) {
            BroadcastUtils.send(new Intent("com.zaltatro.android.autu_login"));
        } else {
            EventBus.getDefault().post(new TokenInvaidEvent());
        }
    }

    /**
     * Callback for one request. Its cacheKey, which is null when caching is off, decides whether a
     * success is written to the disk cache. Listener, flags and requestPath are read from the
     * outer instance when the response arrives.
     */
    public class ResponseHandler implements AsyncHttpClient.StringCallback, AsyncHttpClient.ClientCallback {
        private String cacheKey;

        public ResponseHandler(String cacheKey) {
            this.cacheKey = cacheKey;
        }

        @Override
        public void onSuccess(int statusCode, String content) {
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "[respone statusCode][" + requestPath + "]: " + statusCode);
            }
            if (DebugLog.enabled) {
                DebugLog.debug(tag, "[response] " + content);
            }
            // Any non-200 status is a server error with code 0, and the body is ignored.
            if (statusCode != 200) {
                deliverError(0, "status:" + statusCode, ErrorResponse.server);
                return;
            }

            handleResponse(content);

        }

        private void handleResponse(String content) {
            if (rawResponse) {
                deliverResult(content, 0, false);
            } else {
                parseResponse(content);
            }
        }

        private void parseResponse(String content) {
            try {
                JSONObject json = new JSONObject(content);
                // A missing "code" defaults to 200001 and a missing "ret" to 1, so an envelope
                // without them counts as a failure in the matching mode.
                int code = json.optInt("code", 200001);
                int ret = json.optInt("ret", 1);
                if (useRetProtocol) {
                    // For example {"ret":0,"data":"x","times":5} delivers "x" with times 5. A
                    // non-zero ret delivers "msg" as a protocol error coded with ret.
                    if (ret == 0) {
                        String result = json.optString("data");
                        long times = json.optLong("times");
                        deliverResult(result, times, false);
                        if (!TextUtils.isEmpty(cacheKey)) {
                            putCache(cacheKey, result);
                        }
                    } else {
                        String message = json.optString("msg");
                        deliverError(ret, message, ErrorResponse.protocol);
                    }
                } else if (legacyMode || code == 0) {
                    String result = json.optString("data");
                    long times = json.optLong("times");
                    deliverResult(result, times, false);
                    // The cache is written after delivery and only with a key; putCache skips
                    // empty data.
                    if (!TextUtils.isEmpty(cacheKey)) {
                        putCache(cacheKey, result);
                    }
                } else {
                    if (skipSign) {
                        // A missing "status" defaults to 1, so an envelope without it is treated
                        // as success.
                        int status = json.optInt("status", 1);
                        if (status == 1) {
                            String result = json.optString("data");
                            long times = json.optLong("times");
                            deliverResult(result, times, false);
                            if (!TextUtils.isEmpty(cacheKey)) {
                                putCache(cacheKey, result);
                            }
                        } else {
                            String message = json.optString("msg");
                            deliverError(status, message, ErrorResponse.business);
                        }
                    } else {
                        // Code 7 broadcasts a logout, stops push and runs onTokenInvalid before
                        // the error itself is delivered.
                        if (code == 7) {
                            BroadcastUtils.send(new Intent("com.zaltatro.viper.user_logout"));
                            MessageUtil.stopPush();
                            onTokenInvalid();
                        }
                        String message = json.optString("msg");
                        // Error type from toErrorType: 1100104 gives protocol, 1100008 gives
                        // server, any other code gives business.
                        ErrorResponse errorResponse = toErrorType(code);
                        deliverError(code, message, errorResponse);
                    }
                }

            } catch (JSONException e) {
                if (DebugLog.enabled) {
                    DebugLog.warn(tag, "" + e.getLocalizedMessage());
                }
                deliverError(200001, "", ErrorResponse.protocol);
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.warn(tag, "" + e.getLocalizedMessage());
                }
                deliverError(200000, "", ErrorResponse.server);
            }
        }

        @Override
        public void onFailure(int statusCode, String content) {
            if (DebugLog.enabled) {
                DebugLog.log(tag, "onFailure() called with: statusCode = [" + statusCode + "], content = [" + content + "]");
            }

            if (DebugLog.enabled) {
                DebugLog.debug(tag, "[respone fail][" + requestPath + "]: " + content + "[statusCode =" + statusCode + "]");
            }
            if (DebugLog.isVerbose()) {
                if (DebugLog.enabled) {
                    DebugLog.log(tag, "onFailure() callend exception = [" + (getClient().getException() == null ? "" : getClient().getException().toString()) + "]");
                }
            }
            // Without a stored exception the raw status code is kept and the type is server. With
            // one, ErrorMapper decides both; for example UnknownHostException gives 100002 and
            // network.
            int code = statusCode;
            ErrorResponse errorResponse = ErrorResponse.server;
            Exception exception = getClient().getException();
            if (exception != null) {
                errorResponse = ErrorMapper.resolveType(exception);
                code = ErrorMapper.resolveCode(exception, statusCode);
            }
            deliverError(code, content == null ? "" : content, errorResponse);
        }

        @Override
        public BaseProtocol getClient() {
            return BaseProtocol.this;
        }

    }

    /**
     * Joins "key=value" pairs with "&" and drops the trailing "&", so {a=1, b=2} gives "a=1&b=2"
     * and an empty map gives "". Keys come from currentParams() in sorted order while values are
     * read from the given map, so a key absent there prints as "null".
     */
    protected String buildQueryString(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : currentParams().keySet()) {
            sb.append(key + "=" + params.get(key) + "&");
        }

        String queryString = sb.toString();
        if (!TextUtils.isEmpty(queryString)) {
            return queryString.substring(0, queryString.length() - 1);
        }
        return "";
    }

    /**
     * Appends a fixed suffix to the query string, or to "{}" when the query is empty. It hashes
     * the result with Md5Helper and returns characters 8 to 23 lowercased, 16 characters. An empty
     * hash or any exception, including a hash shorter than 24 characters, returns "".
     */
    protected String signParams(Map<String, Object> params) {
        String queryString = buildQueryString(params);
        String signStr;
        if (TextUtils.isEmpty(queryString)) {
            signStr = "{}";
        } else {
            signStr = queryString;
        }
        try {
            Md5Helper helper = new Md5Helper();
            String signed = helper.hash(signStr + "SIGN_SALT_PLACEHOLDER");
            if (!TextUtils.isEmpty(signed)) {
                return signed.substring(8, 24).toLowerCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Null is not alive. For an Activity it also hides the soft keyboard as a side effect, then
     * requires not finishing and, on API 17 and later, not destroyed. Any other context counts as
     * alive.
     */
    private boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DeviceUtils.hideActivitySoftInput(activity);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !isActivityDestroyed(activity) && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }

        return true;
    }

    /**
     * Kept separate and annotated so isDestroyed is reached only behind the API 17 check in
     * isContextAlive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isActivityDestroyed(Activity activity) {
        return activity.isDestroyed();
    }


    protected String buildCacheKey(String cfgValue) {
        return buildCacheKey(cfgValue, currentParams());
    }

    /**
     * Hashes cfgValue + "@" + params.toString() with MD5: "room" with {id=5} hashes "room@{id=5}",
     * and null or empty params hash "room@". A sorted map gives the same key for the same
     * parameters.
     */
    protected String buildCacheKey(String cfgValue, Map<String, Object> params) {
        String cachePre = cfgValue;
        String cacheParams = new StringBuilder().append("@").append(params != null && !params.isEmpty() ? params.toString() : "").toString();
        String cacheKey = new StringBuilder().append(cachePre).append(cacheParams).toString();
        if (DebugLog.enabled) {
            DebugLog.log("cacheKey:" + cacheKey);
        }
        return Md5Helper.md5Hex(cacheKey);
    }

    /**
     * Returns null when the cache never opened or the key is empty.
     */
    public static DiskCache.CacheEntry getCache(String cacheKey) {
        if (cache == null || TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        return cache.get(cacheKey);
    }

    public static void putCache(String key, String data) {
        if (cache == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(data))
            return;
        cache.put(key, data);
    }

    /**
     * Maps the six types to "E1" to "E6"; "E1" is also the starting value.
     */
    public static String toErrorCode(ErrorResponse errorResponse) {
        String errorCode = "E1";
        switch (errorResponse) {
            case network:
                errorCode = "E1";
                break;
            case protocol:
                errorCode = "E2";
                break;
            case server:
                errorCode = "E3";
                break;
            case client:
                errorCode = "E4";
                break;
            case business:
                errorCode = "E5";
                break;
            case usercancel:
                errorCode = "E6";
                break;
        }

        return errorCode;
    }

    /**
     * Only 1100008 maps to server and 1100104 to protocol. Every other code, listed or not, maps
     * to business; 7, for example, gives business.
     */
    public static ErrorResponse toErrorType(int errorCode) {
        ErrorResponse errorResponse = ErrorResponse.business;
        if (errorCode == 1100008) {
            errorResponse = ErrorResponse.server;
        } else if (errorCode == 7) { //token invalid
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 10010 || errorCode == 1100108 || errorCode == 1100107 || errorCode == 1100109
                || errorCode == 1100110) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1111016) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1100111 || errorCode == 1100112 || errorCode == 1113003 || errorCode == 1110016
                || errorCode == 1116010 || errorCode == 1116026 || errorCode == 1111011) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1116018 || errorCode == 1116009) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1112003 || errorCode == 1119001 || errorCode == 1112004 || errorCode == 1110027) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1111002 || errorCode == 1100005) {
            errorResponse = ErrorResponse.business;
        } else if (errorCode == 1100104) {
            errorResponse = ErrorResponse.protocol;
        }
        return errorResponse;
    }

    private int getAppId() {
        // -1 is the "unset" sentinel; setAppId(-1) restores the config fallback.
        return appId == -1 ? ConfigManager2.getInstance().getInt(ListenConfigKeys.listenUsersdkparamAppid) : appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    private long getPid() {
        // -1 means use GlobalUserManager.getKugouId().
        return pid == -1 ? GlobalUserManager.getKugouId() : pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    private String getToken() {
        // Null means use GlobalUserManager.getKugouToken().
        return token == null ? GlobalUserManager.getKugouToken() : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSkipWifiCheck(boolean skipWifiCheck) {
        this.skipWifiCheck = skipWifiCheck;
    }

    public void setForceVersionParam(boolean forceVersionParam) {
        this.forceVersionParam = forceVersionParam;
    }

    public void setRawResponse(boolean rawResponse) {
        this.rawResponse = rawResponse;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void addHeaders(Header[] headers) {
        // Headers are handed to this instance's client and apply to every request it sends.
        client.setHeaders(headers);
    }

    public void setSkipSign(boolean skipSign) {
        // Read by addCommonParams, buildSignedParams and ResponseHandler.parseResponse.
        this.skipSign = skipSign;
    }

}

/*
 * Keeps the system config as one JSON object that the static getters read, and refreshes it from a
 * cached copy and from a network request. requestSystemConfig first queues a background load of
 * the file cache, then requests the config. A non-null result replaces the JSON, copies sampling
 * rates, the socket address, overtime and timeouts into shared preferences, and writes the raw
 * text back to the file cache. Reads and writes of the JSON and of the file cache are serialized
 * on the class lock. Whether the request succeeds or fails, the animation resources are refreshed
 * afterwards.
 */
package com.zaltatro.fanxing;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.delegate.FanxingModule;
import com.zaltatro.fanxing.delegate.IFanxingTargetWrapperManager;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.pro.http.ErrorResponse;
import com.zaltatro.fanxing.pro.http.cache.CachedResultListener;
import com.zaltatro.fanxing.pro.imp.FxSystemConfigRequest;
import com.zaltatro.fanxing.util.FileCache;
import com.zaltatro.fanxing.util.ThreadPoolHolder;

import org.json.JSONObject;

import rx.functions.Action1;

public class FxSystemConfigManager {
    /**
     * Null until either the cached copy or a response has been parsed; while it is null the
     * getters return their defaults.
     */
    private static JSONObject configJson;

    // Reads a value of the last loaded system config, or the default when none is loaded.
    public static int getInt(String key, int defaultValue) {
        // Copied into a local first, so a replacement by another thread between the null check and
        // the read cannot cause a null dereference.
        JSONObject json = configJson;
        return json != null ? json.optInt(key, defaultValue) : defaultValue;
    }

    public static String getString(String key, String defaultValue) {
        JSONObject json = configJson;
        return json != null ? json.optString(key, defaultValue) : defaultValue;
    }

    public static double getDouble(String key, double defaultValue) {
        JSONObject json = configJson;
        return json != null ? json.optDouble(key, defaultValue) : defaultValue;
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    private FxSystemConfigManager() {
    }

    public static void requestSystemConfig(final Context context) {
        // Queued before the request so the cached config can serve the getters while the network
        // call is pending.
        loadConfigAsync();
        FxSystemConfigRequest playbackHelper = new FxSystemConfigRequest(context);
        playbackHelper.load(new CachedResultListener(String.class, "fx_system_config_entity") {
            @Override
            public void onResult(Object data, long cacheTime) {
                onConfigLoaded((String) data, cacheTime);
            }

            public void onConfigLoaded(String response, long cacheTime) {
                if (response != null) {
                    synchronized (FxSystemConfigManager.class) {
                        try {
                            // If the response is not valid JSON, the previous configJson stays,
                            // the steps below still read from it, and the unparsed text is still
                            // saved to the file cache.
                            FxSystemConfigManager.configJson = new JSONObject(response);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    // A missing sample value reads as 0.0 and is stored as 0, replacing any
                    // earlier stored rate.
                    FxSystemConfigManager.saveApmPercent(context, "fx_apm_percent_big", (float) FxSystemConfigManager.getDouble("apmBigSampleValue"));
                    FxSystemConfigManager.saveApmPercent(context, "fx_apm_percent_small", (float) FxSystemConfigManager.getDouble("apmSmallSampleValue"));
                    // The socket strings and timeouts are saved only when present: empty strings
                    // and values of zero or less are skipped, so earlier stored values survive.
                    FxSystemConfigManager.saveSocketInfo(FxSystemConfigManager.getString("socket_domain_list"));
                    FxSystemConfigManager.saveConfig(response);
                    FxSystemConfigManager.saveOvertime(FxSystemConfigManager.getString("socket_overtime"));
                    FxSystemConfigManager.saveConnectTalkTimeout(FxSystemConfigManager.getInt("socket_connect_talk_timeout_daration"));
                    FxSystemConfigManager.saveReturnMsgTimeout(FxSystemConfigManager.getInt("socket_return_msg_timeout_duration"));
                }
                // Runs outside the null check, so the animation resources refresh even on a null
                // result.
                FxSystemConfigManager.refreshAnimRes();
            }

            @Override
            public void onFailure(int errorCode, String message, ErrorResponse errorResponse) {
                FxSystemConfigManager.refreshAnimRes();
            }
        });
    }

    protected static void saveConfig(final String json) {
        final Context context = KGCommonApplication.getContext();
        ThreadPoolHolder.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FxSystemConfigManager.class) {
                    // Holding the class lock keeps this write from interleaving with
                    // loadConfigAsync's read of the same cache entry.
                    FileCache.getInstance(context).put(context, "fx_system_config_entity", json);
                }
            }
        });
    }

    protected static void loadConfigAsync() {
        final Context context = KGCommonApplication.getContext();
        ThreadPoolHolder.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FxSystemConfigManager.class) {
                    // If a response has already been parsed, the older cached copy must not
                    // overwrite it.
                    if (FxSystemConfigManager.configJson != null) {
                        return;
                    }
                    String cache = FileCache.getInstance(context).get(context, "fx_system_config_entity", String.class);
                    try {
                        // A missing or unparseable cache entry throws here and is swallowed,
                        // leaving configJson null so the getters return defaults.
                        FxSystemConfigManager.configJson = new JSONObject(cache);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private static void refreshAnimRes() {
        FanxingModule.getInstanceAsynchronous().subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                updateAnimRes((IFanxingTargetWrapperManager) obj);
            }

            public void updateAnimRes(IFanxingTargetWrapperManager manager) {
                // The module may deliver no manager; then there is nothing to refresh.
                if (manager == null) {
                    return;
                }
                manager.getFanxingTargetWrapper().gdxAnimUpdateAnimOnlineRes(KGCommonApplication.getContext());
            }
        }, new SimpleErrorAction1());
    }

    private static void saveOvertime(String overtime) {
        if (!TextUtils.isEmpty(overtime)) {
            KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putString("socket_overtime", overtime).apply();
        }
    }

    private static void saveSocketInfo(String address) {
        if (!TextUtils.isEmpty(address)) {
            KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putString("socket_info", address).apply();
        }
    }

    private static void saveApmPercent(Context context, String key, float value) {
        try {
            // Written with commit, which blocks until stored, unlike the apply calls used for the
            // socket preferences.
            context.getSharedPreferences("fx_apm", Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void saveConnectTalkTimeout(int timeout) {
        if (timeout > 0) {
            KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putInt("socket_connect_talk_timeout_duration", timeout).apply();
        }
    }

    private static void saveReturnMsgTimeout(int timeout) {
        if (timeout > 0) {
            KGCommonApplication.getContext().getSharedPreferences("fx_socket", Context.MODE_PRIVATE).edit().putInt("socket_return_msg_timeout_duration", timeout).apply();
        }
    }

    public static String getDownloadBannerChannel() {
        // When no config is loaded or the key is absent, the default channel comes from a string
        // resource.
        return getString("60", KGCommonApplication.getContext().getString(ResourceIds.StringRes2.fx_no_download_banner_channel));
    }

    // Interval in milliseconds; the config gives seconds and defaults to three minutes.
    public static int getListAutoRefreshInterval() {
        int result = getInt("list_auto_refresh_interval", 0);
        if (result <= 0) {
            return 180000;
        }
        return result * 1000;
    }

    public static boolean isGrayOnlyActiveEnabled() {
        // The flag is on by default, so it is off only when the config gives a value other than 1.
        return getInt("android_gray_only_active_flag", 1) == 1;
    }
}

/*
 * Loads the nearby top-opus list, only through loadCachedData, with a listener that relays to a
 * NearbyOpusCallback. The cache key is built from the request parameters minus the location
 * fields. The overrides return true for cache-first loading, false for empty data, 300000 for the
 * cache timeout and the nearby APM key.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvLbsOpusList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

import java.util.Map;
import java.util.TreeMap;

/**
 * 附近作品列表请求。
 */
public class NearbyOpusRequest extends BaseRequest {

    /**
     * 附近作品列表请求回调。
     */
    public interface NearbyOpusCallback extends RequestCallback<KtvLbsOpusList> {
    }

    ConfigKey configKey = KtvConfigKeys.rankNearbyOpusTop10Url;

    /**
     * 创建附近作品列表请求。
     *
     * @param context 请求上下文
     */
    public NearbyOpusRequest(Context context) {
        super(context);
    }

    /**
     * 获取附近作品列表。
     *
     * @param locationStatus 未使用
     * @param oCallback 请求回调
     */
    public void fetchNearbyOpus(int locationStatus, NearbyOpusCallback oCallback) {
        // The listener is registered before loadCachedData, because that call is handed only the
        // key and a flag.
        setCallback(
                new ResultListener<KtvLbsOpusList>(KtvLbsOpusList.class) {
                    @Override
                    public void onSuccess(KtvLbsOpusList response, boolean fromCache) {
                        if (oCallback != null) {
                            oCallback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ErrorType errorType) {
                        if (oCallback != null) {
                            oCallback.onError(errorCode, errorMessage, errorType);
                        }
                    }
                });
        loadCachedData(this.configKey, true);
    }

    // 缓存键不包含位置信息
    @Override
    protected synchronized String buildCacheKey(String configKey, Map<String, Object> params) {
        // Copying into a new TreeMap leaves the caller's params map unchanged, so only the copy
        // loses entries; the copy is also ordered by parameter name before reaching super.
        TreeMap<String, Object> cacheParams = new TreeMap(params);
        // Example: {playerId=7, longitude=…, latitude=…, cityCode=…} reduces to {playerId=7}, so
        // two positions with otherwise equal params share one key; removing a name that is absent
        // does nothing.
        cacheParams.remove("longitude");
        cacheParams.remove("latitude");
        cacheParams.remove("cityCode");
        return super.buildCacheKey(configKey, cacheParams);
    }

    @Override
    protected long getCacheTimeout() {
        // A third of MatchOpusListRequest's 900000, in the same unit.
        return 300000;
    }

    @Override
    protected boolean allowEmptyData() {
        return false;
    }

    @Override
    protected boolean useCacheFirst() {
        return true;
    }

    @Override
    protected ApmDataEnum getApmEnum() {
        return ApmDataEnum.APM_KTV_HOMEPAGE_NEARBY;
    }
}

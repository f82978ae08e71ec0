/*
 * Loads the homepage hot-opus list for a player in two ways against one config key:
 * fetchOpusListByIds sends an explicit ID list through execute3, while fetchRecOpusList registers
 * a listener and loads through loadCachedData. Both relay to a RecOpusListCallback and skip
 * delivery when the callback is null. The cache key leaves out the ID list, useCacheFirst returns
 * true for every call, and empty data is rejected.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvRecOpusList;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 首页精选作品列表请求。
 */
public class RecOpusListRequest extends BaseRequest {

    /**
     * 精选作品列表请求回调。
     */
    public interface RecOpusListCallback extends RequestCallback<KtvRecOpusList> {
    }

    /**
     * 创建精选作品列表请求。
     *
     * @param context 请求上下文
     */
    public RecOpusListRequest(Context context) {
        super(context);
    }

    /**
     * 根据作品 ID 列表拉取作品列表。
     *
     * @param playerId 用户 ID
     * @param opusIdList 作品 ID 列表
     * @param oCallback 请求回调
     */
    public void fetchOpusListByIds(long playerId, List opusIdList, RecOpusListCallback oCallback) {
        putParam("playerId", Long.valueOf(playerId));
        // The raw List goes in as passed; its element type is not checked here.
        putParam("opusIds", opusIdList);
        // The same key as fetchRecOpusList, so both methods target one endpoint and, once
        // buildCacheKey drops the IDs, can land on the same cache entry for one player.
        ConfigKey configKey = KtvConfigKeys.homepageHotOpusUrl;
        String url = KtvUrlBuilder.buildHomepageUrl(configKey);
        super.execute3(
                configKey,
                url,
                new ResultListener<KtvRecOpusList>(KtvRecOpusList.class) {
                    @Override
                    public void onSuccess(KtvRecOpusList response, boolean fromCache) {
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
    }

    /**
     * 拉取首页精选作品列表。
     *
     * @param playerId 用户 ID
     * @param oCallback 请求回调
     */
    public void fetchRecOpusList(long playerId, RecOpusListCallback oCallback) {
        putParam("playerId", Long.valueOf(playerId));
        ConfigKey configKey = KtvConfigKeys.homepageHotOpusUrl;
        // The listener is registered first because loadCachedData is handed only the key and a
        // flag; no URL is built on this path.
        setCallback(
                new ResultListener<KtvRecOpusList>(KtvRecOpusList.class) {
                    @Override
                    public void onSuccess(KtvRecOpusList response, boolean fromCache) {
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
        loadCachedData(configKey, true);
    }

    @Override
    protected boolean useCacheFirst() {
        return true;
    }

    // 缓存键不包含作品 ID 列表
    @Override
    protected synchronized String buildCacheKey(String configKey, Map<String, Object> params) {
        // Example: {playerId=7, opusIds=[1,2,3]} and {playerId=7} both reduce to {playerId=7}, so
        // an ID-filtered result and the default list get the same key; the copy leaves the
        // request's own params intact.
        TreeMap<String, Object> cacheParams = new TreeMap(params);
        cacheParams.remove("opusIds");
        return super.buildCacheKey(configKey, cacheParams);
    }

    @Override
    protected boolean allowEmptyData() {
        return false;
    }
}

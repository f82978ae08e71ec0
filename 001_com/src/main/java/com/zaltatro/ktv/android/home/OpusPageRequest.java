/*
 * Pages through the homepage latest-opus feed for a player in two ways: an explicit fetch through
 * execute3 that also sends how many items to load before a given opus, or a default fetch that
 * loads through loadCachedData. The cursor from the last explicit fetch is kept in a field and
 * decides what useCacheFirst returns. The cache key ignores the before-amount, so both paths can
 * share an entry for the same player and cursor. Empty data is rejected.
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

import java.util.Map;
import java.util.TreeMap;

/**
 * 首页作品流分页请求。
 */
public class OpusPageRequest extends BaseRequest {

    /**
     * Set only by fetchOpusPage, never by fetchOpusPageDefault; it starts at 0, so a fresh
     * instance reports cache-first until an explicit fetch passes a nonzero cursor.
     */
    private long lastOpusId = 0;

    /**
     * 作品流分页请求回调。
     */
    public interface OpusPageCallback extends RequestCallback<KtvRecOpusList> {
    }

    /**
     * 创建作品流分页请求。
     *
     * @param context 请求上下文
     */
    public OpusPageRequest(Context context) {
        super(context);
    }

    /**
     * 拉取指定作品之前的作品。
     *
     * @param playerId 用户 ID
     * @param lastOpusId 上一页最后一个作品 ID
     * @param before 向前加载数量
     * @param oCallback 请求回调
     */
    public void fetchOpusPage(long playerId, long lastOpusId, int before, OpusPageCallback oCallback) {
        putParam("playerId", Long.valueOf(playerId));
        putParam("lastOpusId", Long.valueOf(lastOpusId));
        putParam("beforeAmount", Integer.valueOf(before));
        // Stored after the params are put and before execute3, so from here on useCacheFirst
        // answers for this cursor.
        this.lastOpusId = lastOpusId;
        ConfigKey configKey = KtvConfigKeys.homepageLatestOpusUrl;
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
     * 拉取一页作品流。
     *
     * @param playerId 用户 ID
     * @param lastId 上一页最后一个作品 ID
     * @param oCallback 请求回调
     */
    public void fetchOpusPageDefault(long playerId, long lastId, OpusPageCallback oCallback) {
        // Puts no beforeAmount and leaves the lastOpusId field untouched, so useCacheFirst keeps
        // whatever the last fetchOpusPage call set.
        putParam("playerId", Long.valueOf(playerId));
        putParam("lastOpusId", Long.valueOf(lastId));
        ConfigKey configKey = KtvConfigKeys.homepageLatestOpusUrl;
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
        // Example: fetchOpusPage(p, 0, 10) makes this true; fetchOpusPage(p, 8812, 10) makes it
        // false, and it stays false through later fetchOpusPageDefault calls until fetchOpusPage
        // is called with 0 again.
        return lastOpusId == 0;
    }

    // 缓存键不包含向前加载数量
    @Override
    protected synchronized String buildCacheKey(String configKey, Map<String, Object> params) {
        TreeMap<String, Object> cacheParams = new TreeMap(params);
        // Dropping beforeAmount maps a request for 5 or for 20 items before the same opus to one
        // key, provided playerId and lastOpusId match; the copy leaves the request's own params
        // intact.
        cacheParams.remove("beforeAmount");
        return super.buildCacheKey(configKey, cacheParams);
    }

    @Override
    protected boolean allowEmptyData() {
        return false;
    }
}

/*
 * Fetches a player's K-coin information through execute3 and forwards the result to a
 * KNumCallback, and offers a static check on that data. fetchKNum puts the player ID as a request
 * parameter before starting the call. The class overrides none of the cache, empty-data or prompt
 * hooks, so those keep BaseRequest's behaviour.
 */
package com.zaltatro.ktv.android.home;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.dto.sing.main.KtvMainKNum;
import com.zaltatro.ktv.android.common.constant.KtvConfigKeys;
import com.zaltatro.ktv.android.common.constant.KtvUrlBuilder;
import com.zaltatro.ktv.android.request.BaseRequest;
import com.zaltatro.ktv.android.request.ErrorType;
import com.zaltatro.ktv.android.request.RequestCallback;
import com.zaltatro.ktv.android.request.ResultListener;

/**
 * 首页 K 币信息请求。
 */
public class KNumRequest extends BaseRequest {

    /**
     * K 币信息请求回调。
     */
    public interface KNumCallback extends RequestCallback<KtvMainKNum> {
    }

    /**
     * 创建 K 币信息请求。
     *
     * @param context 请求上下文
     */
    public KNumRequest(Context context) {
        super(context);
    }

    /**
     * 获取 K 币信息。
     *
     * @param playerId 用户 ID
     * @param oCallback 请求回调
     */
    public void fetchKNum(long playerId, KNumCallback oCallback) {
        // playerId is boxed into a Long and put under "playerId" before execute3 is called.
        putParam("playerId", Long.valueOf(playerId));
        ConfigKey configKey = KtvConfigKeys.homepageKNumUrl;
        String url = KtvUrlBuilder.buildHomepageUrl(configKey);
        super.execute3(
                configKey,
                url,
                new ResultListener<KtvMainKNum>(KtvMainKNum.class) {
                    @Override
                    public void onSuccess(KtvMainKNum response, boolean fromCache) {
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
     * 判断比例不为空且 K 币数量不低于最低值。
     *
     * @param kNum K 币信息
     * @return 是否满足条件
     */
    public static boolean isKNumQualified(KtvMainKNum kNum) {
        // kNum must not be null, since all three getters run before any check; the counts are read
        // even when an empty rate then returns without using them.
        String rate = kNum.getRate();
        int currentKNum = kNum.getKnum();
        int lowestNum = kNum.getLowestKNum();
        // TextUtils.isEmpty treats null and "" alike, so either fails the check whatever the
        // counts are.
        if (TextUtils.isEmpty(rate)) {
            return false;
        }
        // Equality passes: with a non-empty rate, a count of 50 against a lowest value of 50
        // returns true, while 49 returns false.
        return currentKNum >= lowestNum;
    }
}
